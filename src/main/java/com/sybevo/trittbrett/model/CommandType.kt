/*
 * Maps each command to a hex-style string code and back. CommandType("0x0A") gives speed, while
 * "0x0a" or an unlisted code gives null, because the match is exact and case-sensitive.
 */
package com.sybevo.trittbrett.model

enum class CommandType(val rawValue: String) {
    confirm("0x01"),
    version("0x02"),
    register("0x05"),
    control("0x06"),
    speed("0x0A"),
    mileage("0x0B"),
    totalMileage("0x0C"),
    battery("0x0D"),
    batteryVoltage("0x0E"),
    operation("0x10"),
    temperature("0x11"),
    remainingMileage("0x12"),
    cruise("0x13"),
    averageSpeed("0x14"),
    lightRGB("0x15"),
    remote("0x16"),
    lock("0x17"),
    unit("0x18"),
    lightMode("0x19"),
    start("0x1A"),
    voltage("0x1B"),
    wheelDiameter("0x1C"),
    cruiseMode("0x1D"),
    inspection("0x1E"),
    gear("0x1F"),
    driveTime("0x22"),
    lightStatus("0x23"),
    headlight("0x24"),
    password("0x25"),
    software("0x26"),
    globalLight("0x27"),
    vehicleNumber("0x28"),
    globalMode("0x29"),
    globalDriveMileage("0x30"),
    globalBatterySpeed("0x31");

    companion object {
        /**
         * Scans values() on every call and returns the first entry whose rawValue equals the
         * argument.
         */
        operator fun invoke(rawValue: String) = values().firstOrNull { it.rawValue == rawValue }
    }
}
