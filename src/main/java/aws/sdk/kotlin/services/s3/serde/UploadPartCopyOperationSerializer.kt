/*
 * Builds the HTTP request for an UploadPartCopy call from an UploadPartCopyRequest, and sends no
 * body. The request is a PUT. The object key becomes the path, and the upload coordinates go into
 * the query string. Copy-source conditions, encryption and ownership settings become headers. Only
 * fields that are set are sent, so absent options leave no trace in the request.
 */
package aws.sdk.kotlin.services.s3.serde

import aws.sdk.kotlin.services.s3.model.UploadPartCopyRequest
import aws.smithy.kotlin.runtime.http.HttpMethod
import aws.smithy.kotlin.runtime.http.operation.HttpSerializer
import aws.smithy.kotlin.runtime.http.request.HttpRequestBuilder
import aws.smithy.kotlin.runtime.operation.ExecutionContext
import aws.smithy.kotlin.runtime.text.encoding.PercentEncoding
import aws.smithy.kotlin.runtime.time.TimestampFormat

/**
 * The serializer has no state. A single instance can therefore serialize any number of requests.
 */
internal class UploadPartCopyOperationSerializer : HttpSerializer.NonStreaming<UploadPartCopyRequest> {
    override fun serialize(context: ExecutionContext, input: UploadPartCopyRequest): HttpRequestBuilder {
        val builder = HttpRequestBuilder()

        builder.method = HttpMethod.PUT

        builder.url {
            // The key is the only required field here. When it is null, requireNotNull throws
            // IllegalArgumentException before any path or header is written.
            val keyProp = requireNotNull(input.key) { "key is bound to the URI and must not be null" }
            path.encodedSegments {
                // Splitting on "/" encodes each segment on its own, so the slashes stay as path
                // separators. For example, "a/b" gives the two segments "a" and "b". A key of
                // "a//b" gives an empty middle segment.
                keyProp.split("/").forEach { segment ->
                    add(PercentEncoding.smithyLabel.encode(segment))
                }
            }
            // This marker is a fixed literal, so it is added through the decoded parameters
            // without label encoding.
            parameters.decodedParameters.add("x-id", "UploadPartCopy")
            // A null partNumber or uploadId is left out of the query string. A non-null one is
            // label-encoded, with partNumber written as its decimal string.
            parameters.decodedParameters(PercentEncoding.smithyLabel) {
                input.partNumber?.let { value -> add("partNumber", value.toString()) }
                input.uploadId?.let { value -> add("uploadId", value) }
            }
        }

        builder.headers {
            // Each string header below follows one rule: it is appended only when its value is
            // neither null nor empty.
            if (!input.copySource.isNullOrEmpty()) append("x-amz-copy-source", input.copySource)
            if (!input.copySourceIfMatch.isNullOrEmpty()) append("x-amz-copy-source-if-match", input.copySourceIfMatch)
            // The timestamp conditions are written in RFC 5322 date format. They are sent whenever
            // they are non-null.
            input.copySourceIfModifiedSince?.let { headerValue ->
                append("x-amz-copy-source-if-modified-since", headerValue.format(TimestampFormat.RFC_5322))
            }
            if (!input.copySourceIfNoneMatch.isNullOrEmpty()) append("x-amz-copy-source-if-none-match", input.copySourceIfNoneMatch)
            input.copySourceIfUnmodifiedSince?.let { headerValue ->
                append("x-amz-copy-source-if-unmodified-since", headerValue.format(TimestampFormat.RFC_5322))
            }
            if (!input.copySourceRange.isNullOrEmpty()) append("x-amz-copy-source-range", input.copySourceRange)
            if (!input.copySourceSseCustomerAlgorithm.isNullOrEmpty()) {
                append("x-amz-copy-source-server-side-encryption-customer-algorithm", input.copySourceSseCustomerAlgorithm)
            }
            if (!input.copySourceSseCustomerKey.isNullOrEmpty()) {
                append("x-amz-copy-source-server-side-encryption-customer-key", input.copySourceSseCustomerKey)
            }
            if (!input.copySourceSseCustomerKeyMd5.isNullOrEmpty()) {
                append("x-amz-copy-source-server-side-encryption-customer-key-MD5", input.copySourceSseCustomerKeyMd5)
            }
            if (!input.expectedBucketOwner.isNullOrEmpty()) {
                append("x-amz-expected-bucket-owner", input.expectedBucketOwner)
            }
            if (!input.expectedSourceBucketOwner.isNullOrEmpty()) {
                append("x-amz-source-expected-bucket-owner", input.expectedSourceBucketOwner)
            }
            // requestPayer is not a plain string, so its wire form comes from its value property.
            input.requestPayer?.let { headerValue -> append("x-amz-request-payer", headerValue.value) }
            if (!input.sseCustomerAlgorithm.isNullOrEmpty()) {
                append("x-amz-server-side-encryption-customer-algorithm", input.sseCustomerAlgorithm)
            }
            if (!input.sseCustomerKey.isNullOrEmpty()) append("x-amz-server-side-encryption-customer-key", input.sseCustomerKey)
            if (!input.sseCustomerKeyMd5.isNullOrEmpty()) {
                append("x-amz-server-side-encryption-customer-key-MD5", input.sseCustomerKeyMd5)
            }
        }

        // No body is set on the builder, so the request carries only the method, URL and headers.
        return builder
    }
}
