/*
 * Concrete widget provider that names PieWidgetService as the service WidgetProvider starts.
 */
package com.bralelix.wakelockdetector.widget;

import com.bralelix.wakelockdetector.background.PieWidgetService;

/**
 * Provider of the pie widget.
 */
public class PieWidgetProvider extends WidgetProvider {

   @Override
   Class<?> serviceClass() {
      return PieWidgetService.class;
   }
}
