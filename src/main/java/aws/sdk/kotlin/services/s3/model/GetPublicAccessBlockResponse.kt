/*
 * Models the result of reading a bucket's public access block setting as an immutable value
 * holding one nullable configuration. Instances are made only by building: the companion invoke
 * runs a DSL block on a fresh Builder, while copy starts from an existing response. build() hands
 * the builder to the private constructor, which copies its field at that moment, so later edits to
 * the builder don't reach the built object. toString, hashCode and equals look at that one field
 * only.
 */
package aws.sdk.kotlin.services.s3.model

import aws.smithy.kotlin.runtime.SdkDsl

class GetPublicAccessBlockResponse private constructor(builder: Builder) {
    /**
     * The `PublicAccessBlock` configuration currently in effect for this Amazon S3 bucket.
     */
    val publicAccessBlockConfiguration: PublicAccessBlockConfiguration? = builder.publicAccessBlockConfiguration

    override fun toString(): String = buildString {
        append("GetPublicAccessBlockResponse(")
        append("publicAccessBlockConfiguration=$publicAccessBlockConfiguration")
        append(")")
    }

    override fun hashCode(): Int {
        // An absent configuration contributes 0, so responses with no configuration share one
        // hash.
        var result = publicAccessBlockConfiguration?.hashCode() ?: 0
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Null or any other runtime class is unequal, which makes the cast below succeed.
        if (other == null || this::class != other::class) return false

        other as GetPublicAccessBlockResponse

        if (publicAccessBlockConfiguration != other.publicAccessBlockConfiguration) return false

        return true
    }

    /**
     * Builder(this) copies the current value first, so fields not touched in block keep their old
     * value.
     */
    fun copy(block: Builder.() -> Unit = {}): GetPublicAccessBlockResponse = Builder(this).apply(block).build()

    @SdkDsl
    class Builder {
        /**
         * The `PublicAccessBlock` configuration currently in effect for this Amazon S3 bucket.
         */
        var publicAccessBlockConfiguration: PublicAccessBlockConfiguration? = null

        @PublishedApi
        internal constructor()

        @PublishedApi
        internal constructor(x: GetPublicAccessBlockResponse) : this() {
            this.publicAccessBlockConfiguration = x.publicAccessBlockConfiguration
        }

        /**
         * The `PublicAccessBlock` configuration currently in effect for this Amazon S3 bucket.
         */
        inline fun publicAccessBlockConfiguration(block: PublicAccessBlockConfiguration.Builder.() -> Unit) {
            // Overwrites the field with whatever PublicAccessBlockConfiguration.invoke returns for
            // block.
            this.publicAccessBlockConfiguration = PublicAccessBlockConfiguration.invoke(block)
        }

        fun build(): GetPublicAccessBlockResponse = GetPublicAccessBlockResponse(this)

        // Returns this builder unchanged because the apply block does nothing.
        internal fun correctErrors(): Builder = apply {
        }
    }

    companion object {
        inline operator fun invoke(block: Builder.() -> Unit): GetPublicAccessBlockResponse = Builder().apply(block).build()
    }
}
