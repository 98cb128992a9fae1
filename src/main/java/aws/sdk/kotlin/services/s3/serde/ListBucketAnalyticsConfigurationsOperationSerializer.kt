/*
 * Builds the GET request that lists a bucket's analytics configurations. It fills in the path
 * flag, fixed and optional query parameters, and an optional owner header, then returns the
 * unfinished builder to the caller.
 */
package aws.sdk.kotlin.services.s3.serde

import aws.sdk.kotlin.services.s3.model.ListBucketAnalyticsConfigurationsRequest
import aws.smithy.kotlin.runtime.http.HttpMethod
import aws.smithy.kotlin.runtime.http.operation.HttpSerializer
import aws.smithy.kotlin.runtime.http.request.HttpRequestBuilder
import aws.smithy.kotlin.runtime.operation.ExecutionContext
import aws.smithy.kotlin.runtime.text.encoding.PercentEncoding

internal class ListBucketAnalyticsConfigurationsOperationSerializer : HttpSerializer.NonStreaming<ListBucketAnalyticsConfigurationsRequest> {
    override fun serialize(context: ExecutionContext, input: ListBucketAnalyticsConfigurationsRequest): HttpRequestBuilder {
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.GET
        builder.url {
            path.trailingSlash = true
            parameters {
                decodedParameters {
                    add("analytics", "")
                    add("x-id", "ListBucketAnalyticsConfigurations")
                }
                // The continuation token is encoded with the smithyLabel percent-encoding scheme,
                // and it is left out entirely when null.
                decodedParameters(PercentEncoding.smithyLabel) {
                    input.continuationToken?.let { inner_ ->
                        add("continuation-token", inner_)
                    }
                }
            }
        }
        builder.headers {
            // The header is skipped when the owner is null or empty, so an empty string sends no
            // header.
            input.expectedBucketOwner?.let { if (it.isNotEmpty()) append("x-amz-expected-bucket-owner", it) }
        }
        return builder
    }
}
