package com.pelvivio.nyota.connection.telemetry

//
// The transmission ID consists of the accessor id and their current key.
//
class TransmissionId {

    /**
     * Both parts are mutable and start at 0 until assigned.
     */
    var accessorId: Int = 0
    var key: Int = 0

}
