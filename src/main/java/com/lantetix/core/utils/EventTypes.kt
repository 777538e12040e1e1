package com.lantetix.core.utils

/**
 * Types of the events that the core providers push through their EmitableEvent streams: trip
 * states, incentive updates, location and permission changes.
 */
enum class EventTypes {
    UNDEFINED,

    /* trip */
    TRIP_CREATING,
    TRIP_ON_GOING,
    TRIP_TERMINATING,
    TRIP_TERMINATED,
    TRIP_RECOVERING,
    TRIP_RECOVERED,
    TRIP_OCC_UPDATE,
    TRIP_NOT_MOVING,
    TRIP_NOT_MOVING_AD_HOC,
    TRIP_MOVING_AD_HOC,
    TRIP_AUTO_CLOSE,

    /* incentive */
    INCENTIVE_UPDATE,
    INCENTIVE_IN_RANGE,
    INCENTIVE_NOTIFY,
    INCENTIVE_TRIGGERED,

    /* location, device */
    LOCATION_UPDATED,
    LOCATION_ENABLED,
    LOCATION_DISABLED,
    GPS_STRENGTH,
    PERMISSION_REQUEST,
    BLUETOOTH_SWITCHED
}
