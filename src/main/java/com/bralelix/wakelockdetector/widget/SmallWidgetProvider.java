/*
 * Concrete widget provider whose only job is naming SmallWidgetService as the service that
 * WidgetProvider starts.
 */
package com.bralelix.wakelockdetector.widget;

import com.bralelix.wakelockdetector.background.SmallWidgetService;

/**
 * Provider of the small widget.
 */
public class SmallWidgetProvider extends WidgetProvider {

   @Override
   Class<?> serviceClass() {
      return SmallWidgetService.class;
   }
}
