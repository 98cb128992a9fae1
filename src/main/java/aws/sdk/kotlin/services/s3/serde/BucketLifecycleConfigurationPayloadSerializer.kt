/*
 * Turns a BucketLifecycleConfiguration into a complete XML request body rooted at
 * LifecycleConfiguration in the S3 namespace. A fresh XmlSerializer is opened on the root, and
 * each rule is appended as a flattened Rule element through serializeLifecycleRuleDocument. The
 * struct is then closed before the bytes are read out.
 */
package aws.sdk.kotlin.services.s3.serde

import aws.sdk.kotlin.services.s3.model.BucketLifecycleConfiguration
import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.asSdkSerializable
import aws.smithy.kotlin.runtime.serde.xml.Flattened
import aws.smithy.kotlin.runtime.serde.xml.XmlNamespace
import aws.smithy.kotlin.runtime.serde.xml.XmlSerialName
import aws.smithy.kotlin.runtime.serde.xml.XmlSerializer

internal fun serializeBucketLifecycleConfigurationPayloadWithXmlNameLifecycleConfiguration(input: BucketLifecycleConfiguration): ByteArray {
    val objectToSerialize = input
    val builder = XmlSerializer()
    val rulesDescriptor = SdkFieldDescriptor(SerialKind.List, XmlSerialName("Rule"), Flattened)
    val rootName = "LifecycleConfiguration"
    val rootDescriptor = SdkObjectDescriptor.build {
        trait(XmlSerialName(rootName))
        trait(XmlNamespace("http://s3.amazonaws.com/doc/2006-03-01/"))
        field(rulesDescriptor)
    }
    val structSerializer = builder.beginStruct(rootDescriptor)
    structSerializer.listField(rulesDescriptor) {
        // Rules appear in list order, one Rule element each, directly under the root.
        for (rule in objectToSerialize.rules) {
            serializeSdkSerializable(rule.asSdkSerializable(::serializeLifecycleRuleDocument))
        }
    }
    // endStruct must run before toByteArray so that the root's closing tag is in the returned
    // bytes.
    structSerializer.endStruct()
    return builder.toByteArray()
}
