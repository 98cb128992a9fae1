/*
 * Turns an InventoryConfiguration into a standalone XML request body and returns its bytes. It
 * builds the field descriptors, registers them on an object descriptor that carries the root
 * element name and namespace, and writes each present value into a fresh XmlSerializer. Nested
 * Destination, Filter and Schedule structures are written by their own document serializers. Those
 * serializers receive the same serializer, so their elements nest inside this root.
 */
package aws.sdk.kotlin.services.s3.serde

import aws.smithy.kotlin.runtime.serde.SdkFieldDescriptor
import aws.smithy.kotlin.runtime.serde.SdkObjectDescriptor
import aws.smithy.kotlin.runtime.serde.SerialKind
import aws.smithy.kotlin.runtime.serde.field
import aws.smithy.kotlin.runtime.serde.serializeStruct
import aws.smithy.kotlin.runtime.serde.xml.XmlCollectionName
import aws.smithy.kotlin.runtime.serde.xml.XmlNamespace
import aws.smithy.kotlin.runtime.serde.xml.XmlSerialName
import aws.smithy.kotlin.runtime.serde.xml.XmlSerializer

fun serializeInventoryConfigurationPayloadWithXmlNameInventoryConfiguration(input: aws.sdk.kotlin.services.s3.model.InventoryConfiguration): kotlin.ByteArray {
    val serializer = XmlSerializer()

    val destinationDescriptor = SdkFieldDescriptor(SerialKind.Struct, XmlSerialName("Destination"))
    val filterDescriptor = SdkFieldDescriptor(SerialKind.Struct, XmlSerialName("Filter"))
    val idDescriptor = SdkFieldDescriptor(SerialKind.String, XmlSerialName("Id"))
    val includedObjectVersionsDescriptor = SdkFieldDescriptor(SerialKind.Enum, XmlSerialName("IncludedObjectVersions"))
    val isEnabledDescriptor = SdkFieldDescriptor(SerialKind.Boolean, XmlSerialName("IsEnabled"))
    // The collection name wraps each list entry in its own element, so two optional fields become
    // two Field children inside one OptionalFields element.
    val optionalFieldsDescriptor = SdkFieldDescriptor(SerialKind.List, XmlSerialName("OptionalFields"), XmlCollectionName("Field"))
    val scheduleDescriptor = SdkFieldDescriptor(SerialKind.Struct, XmlSerialName("Schedule"))
    val inventoryConfigurationDescriptor = SdkObjectDescriptor.build {
        trait(XmlSerialName("InventoryConfiguration"))
        trait(XmlNamespace("http://s3.amazonaws.com/doc/2006-03-01/"))
        field(destinationDescriptor)
        field(filterDescriptor)
        field(idDescriptor)
        field(includedObjectVersionsDescriptor)
        field(isEnabledDescriptor)
        field(optionalFieldsDescriptor)
        field(scheduleDescriptor)
    }

    // Elements are written in the order of these calls. Optional structs and the list are skipped
    // when null, while includedObjectVersions is read without a null check.
    serializer.serializeStruct(inventoryConfigurationDescriptor) {
        input.destination?.let { field(destinationDescriptor, it, ::serializeInventoryDestinationDocument) }
        input.filter?.let { field(filterDescriptor, it, ::serializeInventoryFilterDocument) }
        field(idDescriptor, input.id)
        field(includedObjectVersionsDescriptor, input.includedObjectVersions.value)
        field(isEnabledDescriptor, input.isEnabled)
        if (input.optionalFields != null) {
            listField(optionalFieldsDescriptor) {
                for (element in input.optionalFields) {
                    serializeString(element.value)
                }
            }
        }
        input.schedule?.let { field(scheduleDescriptor, it, ::serializeInventoryScheduleDocument) }
    }

    // The bytes are read only after serializeStruct has returned, once the root struct has been
    // fully written.
    return serializer.toByteArray()
}
