/*
 * Concrete widget provider whose only job is naming MediumWidgetService as the service that
 * WidgetProvider starts.
 */
package com.bralelix.wakelockdetector.widget;

import com.bralelix.wakelockdetector.background.MediumWidgetService;

/**
 * Provider of the medium widget.
 */
public class MediumWidgetProvider extends WidgetProvider {

   @Override
   Class<?> serviceClass() {
      return MediumWidgetService.class;
   }
}
