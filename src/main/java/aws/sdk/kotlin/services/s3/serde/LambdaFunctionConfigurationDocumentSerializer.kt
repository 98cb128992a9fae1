/*
 * Writes one LambdaFunctionConfiguration as a nested XML element into a serializer supplied by the
 * caller, so it can sit inside a larger document instead of producing bytes itself. Its filter is
 * handed to the notification filter serializer.
 */
package aws.sdk.kotlin.services.s3.serde

import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.Serializer
import aws.smithy.kotlin.runtime.serde.field
import aws.smithy.kotlin.runtime.serde.serializeStruct
import aws.smithy.kotlin.runtime.serde.xml.Flattened
import aws.smithy.kotlin.runtime.serde.xml.XmlNamespace
import aws.smithy.kotlin.runtime.serde.xml.XmlSerialName

fun serializeLambdaFunctionConfigurationDocument(serializer: Serializer, input: aws.sdk.kotlin.services.s3.model.LambdaFunctionConfiguration) {
    // Flattened means each event is written as its own sibling Event element directly under the
    // configuration, with no wrapping list element. An empty events list writes no Event elements.
    val eventsDescriptor = SdkFieldDescriptor(SerialKind.List, XmlSerialName("Event"), Flattened)
    val filterDescriptor = SdkFieldDescriptor(SerialKind.Struct, XmlSerialName("Filter"))
    val idDescriptor = SdkFieldDescriptor(SerialKind.String, XmlSerialName("Id"))
    // The ARN is written under the element name CloudFunction, not a name derived from the
    // property.
    val lambdaFunctionArnDescriptor = SdkFieldDescriptor(SerialKind.String, XmlSerialName("CloudFunction"))
    val lambdaFunctionConfigurationDescriptor = SdkObjectDescriptor.build {
        trait(XmlSerialName("LambdaFunctionConfiguration"))
        trait(XmlNamespace("http://s3.amazonaws.com/doc/2006-03-01/"))
        field(eventsDescriptor)
        field(filterDescriptor)
        field(idDescriptor)
        field(lambdaFunctionArnDescriptor)
    }

    serializer.serializeStruct(lambdaFunctionConfigurationDescriptor) {
        listField(eventsDescriptor) {
            for (element in input.events) {
                serializeString(element.value)
            }
        }
        input.filter?.let { field(filterDescriptor, it, ::serializeNotificationConfigurationFilterDocument) }
        input.id?.let { field(idDescriptor, it) }
        field(lambdaFunctionArnDescriptor, input.lambdaFunctionArn)
    }
}
