/*
 * Writes an AnalyticsFilter, a union, as an AnalyticsFilter XML element in the S3 namespace with
 * one child picked by the runtime subtype. The And and Tag branches hand their nested structures
 * to serializeAnalyticsAndOperatorDocument and serializeTagDocument, while Prefix is written as
 * plain text.
 */
package aws.sdk.kotlin.services.s3.serde

import aws.sdk.kotlin.services.s3.model.AnalyticsFilter
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.SerializationException
import aws.smithy.kotlin.runtime.serde.Serializer
import aws.smithy.kotlin.runtime.serde.field
import aws.smithy.kotlin.runtime.serde.serializeStruct
import aws.smithy.kotlin.runtime.serde.xml.XmlNamespace
import aws.smithy.kotlin.runtime.serde.xml.XmlSerialName

internal fun serializeAnalyticsFilterDocument(serializer: Serializer, input: AnalyticsFilter) {
    // All three descriptors are registered on the object descriptor, but only the one matching the
    // active variant is written.
    val andDescriptor = SdkFieldDescriptor(SerialKind.Struct, XmlSerialName("And"))
    val prefixDescriptor = SdkFieldDescriptor(SerialKind.String, XmlSerialName("Prefix"))
    val tagDescriptor = SdkFieldDescriptor(SerialKind.Struct, XmlSerialName("Tag"))
    val objectDescriptor = SdkObjectDescriptor.build {
        trait(XmlSerialName("AnalyticsFilter"))
        trait(XmlNamespace("http://s3.amazonaws.com/doc/2006-03-01/"))
        field(andDescriptor)
        field(prefixDescriptor)
        field(tagDescriptor)
    }
    serializer.serializeStruct(objectDescriptor) {
        // An SdkUnknown variant has no known wire form, so it makes serialization fail with
        // SerializationException.
        when (input) {
            is AnalyticsFilter.And -> field(andDescriptor, input.value, ::serializeAnalyticsAndOperatorDocument)
            is AnalyticsFilter.Prefix -> field(prefixDescriptor, input.value)
            is AnalyticsFilter.Tag -> field(tagDescriptor, input.value, ::serializeTagDocument)
            is AnalyticsFilter.SdkUnknown -> throw SerializationException("Cannot serialize SdkUnknown")
        }
    }
}
