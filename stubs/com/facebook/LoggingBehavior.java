// Stand-in for the Facebook SDK (com.facebook): its logging behaviours; see FacebookSdk.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
