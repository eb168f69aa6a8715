/*
 * Describes a scooter's specification as free-text display strings with the units included, so
 * nothing here is parsed or calculated. The primary constructor takes every field as an optional
 * nullable value, so Scooter() gives an empty record and named arguments can fill in any subset.
 * The String constructor instead fills all sixteen fields from a fixed table, chosen by comparing
 * the given text with the rawValue of ModelNumber entries. Because every field is a
 * primary-constructor var, equals, hashCode, copy and toString cover all of them, including the
 * values set by the String constructor.
 */
package com.sybevo.trittbrett.model

data class Scooter(
    var modelName: String? = null,
    var modelNumber: String? = null,
    var dimensions: String? = null,
    var weight: String? = null,
    var load: String? = null,
    var material: String? = null,
    var wheelSize: String? = null,
    var range: String? = null,
    var elevation: String? = null,
    var driveMode: String? = null,
    var maxSpeed: String? = null,
    var batteryType: String? = null,
    var voltage: String? = null,
    var capacity: String? = null,
    var power: String? = null,
    var chargeTime: String? = null
) {
    /**
     * Delegates to the no-argument form first, so every field starts as null, and then each branch
     * overwrites all sixteen of them. The when checks its branches from top to bottom using string
     * equality and takes the first match.
     */
    constructor(modelNumber: String) : this() {
        when (modelNumber) {
            // Each named branch stores a matching number unchanged in modelNumber.
            ModelNumber.paul.rawValue -> {
                this.modelName = "PAUL"
                this.modelNumber = modelNumber
                this.dimensions = "117 x 54 x 120 cm"
                this.weight = "23 kg"
                this.load = "130 kg"
                this.material = "Aluminium"
                this.wheelSize = "11 inch"
                this.range = "ca. 75 km"
                this.elevation = "max. 20 °"
                this.driveMode = "Electric"
                this.maxSpeed = "ca. 20 km/h"
                this.batteryType = "Lithium-Ion"
                this.voltage = "48 V"
                this.capacity = "14.7 Ah"
                this.power = "500 W"
                this.chargeTime = "ca. 300 - 360 min"
            }
            ModelNumber.kalleV2.rawValue -> {
                this.modelName = "KALLE"
                this.modelNumber = modelNumber
                this.dimensions = "110 x 47 x 120 cm"
                this.weight = "14 kg"
                this.load = "120 kg"
                this.material = "Aluminium"
                this.wheelSize = "8.5 inch"
                this.range = "ca. 25 km"
                this.elevation = "max. 20 °"
                this.driveMode = "Electric"
                this.maxSpeed = "ca. 20 km/h"
                this.batteryType = "Lithium-Ion"
                this.voltage = "36 V"
                this.capacity = "7.8 Ah"
                this.power = "350 W"
                this.chargeTime = "ca. 180 min"
            }
            // Uses the same values as the kalleV2 branch, except for the name and a weight of 13
            // kg instead of 14 kg.
            ModelNumber.emmaV2.rawValue -> {
                this.modelName = "EMMA"
                this.modelNumber = modelNumber
                this.dimensions = "110 x 47 x 120 cm"
                this.weight = "13 kg"
                this.load = "120 kg"
                this.material = "Aluminium"
                this.wheelSize = "8.5 inch"
                this.range = "ca. 25 km"
                this.elevation = "max. 20 °"
                this.driveMode = "Electric"
                this.maxSpeed = "ca. 20 km/h"
                this.batteryType = "Lithium-Ion"
                this.voltage = "36 V"
                this.capacity = "7.8 Ah"
                this.power = "350 W"
                this.chargeTime = "ca. 180 min"
            }
            // Differs from the emmaV2 branch only in the combined name and a charge time of ca.
            // 300 - 360 min, the same text that PAUL uses.
            ModelNumber.kalleV1.rawValue -> {
                this.modelName = "KALLE / EMMA"
                this.modelNumber = modelNumber
                this.dimensions = "110 x 47 x 120 cm"
                this.weight = "13 kg"
                this.load = "120 kg"
                this.material = "Aluminium"
                this.wheelSize = "8.5 inch"
                this.range = "ca. 25 km"
                this.elevation = "max. 20 °"
                this.driveMode = "Electric"
                this.maxSpeed = "ca. 20 km/h"
                this.batteryType = "Lithium-Ion"
                this.voltage = "36 V"
                this.capacity = "7.8 Ah"
                this.power = "350 W"
                this.chargeTime = "ca. 300 - 360 min"
            }
            else -> {
                // Unknown model numbers fall back to the PAUL specs
                this.modelName = "PAUL"
                // The input is dropped here. For example, Scooter("XYZ") yields modelName PAUL
                // with modelNumber NA, so the unknown text is not kept anywhere in the object.
                this.modelNumber = "NA"
                this.dimensions = "117 x 54 x 120 cm"
                this.weight = "23 kg"
                this.load = "130 kg"
                this.material = "Aluminium"
                this.wheelSize = "11 inch"
                this.range = "ca. 75 km"
                this.elevation = "max. 20 °"
                this.driveMode = "Electric"
                this.maxSpeed = "ca. 20 km/h"
                this.batteryType = "Lithium-Ion"
                this.voltage = "48 V"
                this.capacity = "14.7 Ah"
                this.power = "500 W"
                this.chargeTime = "ca. 300 - 360 min"
            }
        }
    }
}
