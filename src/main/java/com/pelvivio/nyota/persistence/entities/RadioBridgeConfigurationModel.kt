/*
 * Room entity for a radio bridge configuration that ties two stored inputs to an agency, with
 * conversion to and from the API response type. Reading back needs both input rows fetched by
 * input1Id and input2Id, and saving a response yields three rows to insert together.
 */
package com.pelvivio.nyota.persistence.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.pelvivio.nyota.api.responses.ResRadioBridgeConfiguration
import kotlin.Triple

/**
 * Input keys are deferred, so within one transaction the configuration may be written before its
 * inputs; RESTRICT blocks deleting an input still referenced, while deleting the agency cascades
 * here.
 */
@Entity(
    tableName = "RadioBridgeConfigurations",
    foreignKeys = [
        ForeignKey(
            entity = RadioBridgeInputModel::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("input1Id"),
            deferred = true,
            onDelete = ForeignKey.RESTRICT
        ),
        ForeignKey(
            entity = RadioBridgeInputModel::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("input2Id"),
            deferred = true,
            onDelete = ForeignKey.RESTRICT
        ),
        ForeignKey(
            entity = AgencyModel::class,
            parentColumns = arrayOf("agencyId"),
            childColumns = arrayOf("agencyId"),
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["input1Id"]),
        Index(value = ["input2Id"]),
        Index(value = ["agencyId"])
    ]
)
data class RadioBridgeConfigurationModel(
    @PrimaryKey
    var id: String,
    var name: String,
    var deleted: Boolean,
    var valid: Boolean,
    var input1Id: String,
    var input2Id: String,
    var agencyId: String
) {
    // The input ids in the result come from the passed models, not from input1Id and input2Id, so
    // callers must pass the matching rows; agencyId is not carried over.
    fun toResRBC(input1: RadioBridgeInputModel, input2: RadioBridgeInputModel): ResRadioBridgeConfiguration {
        val res = ResRadioBridgeConfiguration()
        res.id = id
        res.deleted = deleted
        res.name = name
        res.valid = valid
        res.input1 = input1.toResInput()
        res.input2 = input2.toResInput()
        return res
    }

    companion object {
        fun fromResRBC(rbc: ResRadioBridgeConfiguration, agencyId: String): Triple<RadioBridgeConfigurationModel, RadioBridgeInputModel, RadioBridgeInputModel> {
            val model = RadioBridgeConfigurationModel(
                id = rbc.id,
                name = rbc.name,
                deleted = rbc.deleted,
                valid = rbc.valid,
                input1Id = rbc.input1.id,
                input2Id = rbc.input2.id,
                agencyId = agencyId
            )

            // Both input models reuse the ids already written into input1Id and input2Id, so the
            // triple stays consistent.
            val input1 = RadioBridgeInputModel.fromResInput(rbc.input1)
            val input2 = RadioBridgeInputModel.fromResInput(rbc.input2)

            return Triple(model, input1, input2)
        }
    }


}
