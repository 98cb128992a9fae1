/*
 * Writes an AnalyticsAndOperator as an AnalyticsAndOperator XML element in the S3 namespace,
 * holding an optional Prefix and the tags. Each tag's body is handed to serializeTagDocument, and
 * the filter serializer reuses this function for its And branch.
 */
package aws.sdk.kotlin.services.s3.serde

import aws.sdk.kotlin.services.s3.model.AnalyticsAndOperator
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.Serializer
import aws.smithy.kotlin.runtime.serde.asSdkSerializable
import aws.smithy.kotlin.runtime.serde.serializeStruct
import aws.smithy.kotlin.runtime.serde.xml.Flattened
import aws.smithy.kotlin.runtime.serde.xml.XmlNamespace
import aws.smithy.kotlin.runtime.serde.xml.XmlSerialName

internal fun serializeAnalyticsAndOperatorDocument(serializer: Serializer, input: AnalyticsAndOperator) {
    val prefixDescriptor = SdkFieldDescriptor(SerialKind.String, XmlSerialName("Prefix"))
    // Flattened puts each tag straight under the parent as its own Tag element, with no wrapping
    // list element.
    val tagsDescriptor = SdkFieldDescriptor(SerialKind.List, XmlSerialName("Tag"), Flattened)
    val objectDescriptor = SdkObjectDescriptor.build {
        trait(XmlSerialName("AnalyticsAndOperator"))
        trait(XmlNamespace("http://s3.amazonaws.com/doc/2006-03-01/"))
        field(prefixDescriptor)
        field(tagsDescriptor)
    }
    serializer.serializeStruct(objectDescriptor) {
        // A null prefix writes no Prefix element at all.
        input.prefix?.let { field(prefixDescriptor, it) }
        if (input.tags != null) {
            listField(tagsDescriptor) {
                for (el0 in input.tags) {
                    // Each element's inner content comes from serializeTagDocument, written in
                    // list order.
                    serializeSdkSerializable(el0.asSdkSerializable(::serializeTagDocument))
                }
            }
        }
    }
}
