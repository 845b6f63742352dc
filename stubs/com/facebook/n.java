// Stand-in for the Facebook SDK (com.facebook): its logging behaviours; see com.facebook.e.
package com.facebook;

public enum n {
    APP_EVENTS
}
