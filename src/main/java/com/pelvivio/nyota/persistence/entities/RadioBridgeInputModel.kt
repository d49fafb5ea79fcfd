/*
 * Room entity for one radio bridge input, holding an optional channel id with input and output
 * volumes, plus field-for-field conversion to and from the API input type, so a round trip keeps
 * all four values unchanged.
 */
package com.pelvivio.nyota.persistence.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.pelvivio.nyota.api.responses.ResInput

@Entity(tableName = "RadioBridgeInputs")
data class RadioBridgeInputModel(
    @PrimaryKey var id: String,
    var channelId: String?,
    var inputVolume: Int,
    var outputVolume: Int
){
    fun toResInput() : ResInput{
        val resInput = ResInput()
        resInput.id = this.id
        resInput.channelId = this.channelId
        resInput.inputVolume = this.inputVolume
        resInput.outputVolume = this.outputVolume
        return resInput
    }
    companion object {
        fun fromResInput(input: ResInput): RadioBridgeInputModel {
            return RadioBridgeInputModel(
                id = input.id,
                channelId = input.channelId,
                inputVolume = input.inputVolume,
                outputVolume = input.outputVolume
            )
        }
    }
}
