// Stand-in for calendardaterangepicker's SelectionMode (not served by any registry here): whether a tap picks one date or the ends of a range.
package com.archit.calendardaterangepicker.models

enum class SelectionMode {
    /** Every tap picks a single date. */
    MODE_SINGLE,
    /** A first tap picks the start, a second one (not before it) the end. */
    MODE_RANGE
}
