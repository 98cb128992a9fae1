/*
 * Writes one LifecycleRule as a nested XML element into the caller's serializer. Descriptors for
 * its nine fields are registered on an object descriptor named LifecycleRule. Each value is then
 * written in call order: scalar values directly, nested structures through their own document
 * serializers, and the two transition lists element by element. Optional values that are absent
 * produce no element at all.
 */
package aws.sdk.kotlin.services.s3.serde

import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.Serializer
import aws.smithy.kotlin.runtime.serde.asSdkSerializable
import aws.smithy.kotlin.runtime.serde.field
import aws.smithy.kotlin.runtime.serde.serializeStruct
import aws.smithy.kotlin.runtime.serde.xml.Flattened
import aws.smithy.kotlin.runtime.serde.xml.XmlNamespace
import aws.smithy.kotlin.runtime.serde.xml.XmlSerialName

fun serializeLifecycleRuleDocument(serializer: Serializer, input: aws.sdk.kotlin.services.s3.model.LifecycleRule) {
    val abortIncompleteMultipartUploadDescriptor = SdkFieldDescriptor(SerialKind.Struct, XmlSerialName("AbortIncompleteMultipartUpload"))
    val expirationDescriptor = SdkFieldDescriptor(SerialKind.Struct, XmlSerialName("Expiration"))
    val filterDescriptor = SdkFieldDescriptor(SerialKind.Struct, XmlSerialName("Filter"))
    // The element name is ID in upper case, unlike the Id used by the inventory and Lambda
    // configuration serializers.
    val idDescriptor = SdkFieldDescriptor(SerialKind.String, XmlSerialName("ID"))
    val noncurrentVersionExpirationDescriptor = SdkFieldDescriptor(SerialKind.Struct, XmlSerialName("NoncurrentVersionExpiration"))
    // Both transition lists are flattened, so every entry becomes a repeated
    // NoncurrentVersionTransition or Transition element directly inside LifecycleRule.
    val noncurrentVersionTransitionsDescriptor = SdkFieldDescriptor(SerialKind.List, XmlSerialName("NoncurrentVersionTransition"), Flattened)
    val prefixDescriptor = SdkFieldDescriptor(SerialKind.String, XmlSerialName("Prefix"))
    val statusDescriptor = SdkFieldDescriptor(SerialKind.Enum, XmlSerialName("Status"))
    val transitionsDescriptor = SdkFieldDescriptor(SerialKind.List, XmlSerialName("Transition"), Flattened)
    val lifecycleRuleDescriptor = SdkObjectDescriptor.build {
        trait(XmlSerialName("LifecycleRule"))
        trait(XmlNamespace("http://s3.amazonaws.com/doc/2006-03-01/"))
        field(abortIncompleteMultipartUploadDescriptor)
        field(expirationDescriptor)
        field(filterDescriptor)
        field(idDescriptor)
        field(noncurrentVersionExpirationDescriptor)
        field(noncurrentVersionTransitionsDescriptor)
        field(prefixDescriptor)
        field(statusDescriptor)
        field(transitionsDescriptor)
    }

    serializer.serializeStruct(lifecycleRuleDescriptor) {
        input.abortIncompleteMultipartUpload?.let { field(abortIncompleteMultipartUploadDescriptor, it, ::serializeAbortIncompleteMultipartUploadDocument) }
        input.expiration?.let { field(expirationDescriptor, it, ::serializeLifecycleExpirationDocument) }
        input.filter?.let { field(filterDescriptor, it, ::serializeLifecycleRuleFilterDocument) }
        input.id?.let { field(idDescriptor, it) }
        input.noncurrentVersionExpiration?.let { field(noncurrentVersionExpirationDescriptor, it, ::serializeNoncurrentVersionExpirationDocument) }
        if (input.noncurrentVersionTransitions != null) {
            listField(noncurrentVersionTransitionsDescriptor) {
                for (element in input.noncurrentVersionTransitions) {
                    // asSdkSerializable pairs each element with its document serializer, so the
                    // list writer can hand it the same serializer and nest the element's struct in
                    // place.
                    serializeSdkSerializable(element.asSdkSerializable(::serializeNoncurrentVersionTransitionDocument))
                }
            }
        }
        input.prefix?.let { field(prefixDescriptor, it) }
        // Status is written on every call, with no null check, using the enum's wire value.
        field(statusDescriptor, input.status.value)
        // When transitions is null the whole block is skipped. An empty, non-null list enters the
        // block but writes no Transition elements.
        if (input.transitions != null) {
            listField(transitionsDescriptor) {
                for (element in input.transitions) {
                    serializeSdkSerializable(element.asSdkSerializable(::serializeTransitionDocument))
                }
            }
        }
    }
}
