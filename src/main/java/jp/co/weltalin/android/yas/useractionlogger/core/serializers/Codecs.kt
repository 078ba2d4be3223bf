package jp.co.weltalin.android.yas.useractionlogger.core.serializers

import jp.co.weltalin.android.yas.useractionlogger.core.controller.OptType
import jp.co.weltalin.android.yas.useractionlogger.core.platform.Timestamp
import jp.co.weltalin.android.yas.useractionlogger.core.useractionlog.ActionId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.UUID

/** An action id as its string. */
object ActionIdCodec : KSerializer<ActionId> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("yas.ActionId", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: ActionId) = encoder.encodeString(value.value)
    override fun deserialize(decoder: Decoder): ActionId = ActionId.of(decoder.decodeString())
}

/** An opt type as its log value ("optin"/"optout"). */
object OptTypeCodec : KSerializer<OptType> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("yas.OptType", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: OptType) = encoder.encodeString(value.value)
    override fun deserialize(decoder: Decoder): OptType = OptType.of(decoder.decodeString())
}

/** A timestamp as epoch milliseconds. */
object TimestampCodec : KSerializer<Timestamp> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("yas.Timestamp", PrimitiveKind.LONG)
    override fun serialize(encoder: Encoder, value: Timestamp) = encoder.encodeLong(value.epochMillis)
    override fun deserialize(decoder: Decoder): Timestamp = Timestamp(decoder.decodeLong())
}

/** A UUID in its standard text form. */
object UuidCodec : KSerializer<UUID> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("yas.Uuid", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: UUID) = encoder.encodeString(value.toString())
    override fun deserialize(decoder: Decoder): UUID = UUID.fromString(decoder.decodeString())
}
