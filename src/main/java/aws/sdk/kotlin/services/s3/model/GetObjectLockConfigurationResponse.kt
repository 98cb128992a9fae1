/*
 * Holds an immutable response carrying one optional Object Lock configuration; the private
 * constructor means instances come only from the nested Builder. Callers fill a Builder through
 * the companion invoke or through copy, and build() reads the builder's field once into the
 * read-only property. Equality, hash and string form all depend on that single field alone.
 */
package aws.sdk.kotlin.services.s3.model

import aws.smithy.kotlin.runtime.SdkDsl

class GetObjectLockConfigurationResponse private constructor(builder: Builder) {
    /**
     * The specified bucket's Object Lock configuration.
     */
    val objectLockConfiguration: ObjectLockConfiguration? = builder.objectLockConfiguration

    override fun toString(): String = buildString {
        append("GetObjectLockConfigurationResponse(")
        append("objectLockConfiguration=$objectLockConfiguration")
        append(")")
    }

    override fun hashCode(): Int {
        // A null configuration hashes to 0, so two responses without a configuration hash alike
        // and also compare equal below.
        var result = objectLockConfiguration?.hashCode() ?: 0
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, not merely a compatible type, before any field
        // comparison.
        if (other == null || this::class != other::class) return false

        other as GetObjectLockConfigurationResponse

        if (objectLockConfiguration != other.objectLockConfiguration) return false

        return true
    }

    /**
     * Seeds a Builder with this instance's value, lets block override it, then builds a new
     * response; the default empty block yields an equal copy.
     */
    fun copy(block: Builder.() -> Unit = {}): GetObjectLockConfigurationResponse = Builder(this).apply(block).build()

    @SdkDsl
    class Builder {
        /**
         * The specified bucket's Object Lock configuration.
         */
        var objectLockConfiguration: ObjectLockConfiguration? = null

        @PublishedApi
        internal constructor()

        @PublishedApi
        internal constructor(x: GetObjectLockConfigurationResponse) : this() {
            this.objectLockConfiguration = x.objectLockConfiguration
        }

        /**
         * The specified bucket's Object Lock configuration.
         */
        inline fun objectLockConfiguration(block: ObjectLockConfiguration.Builder.() -> Unit) {
            // Replaces any earlier value with what ObjectLockConfiguration.invoke returns for
            // block.
            this.objectLockConfiguration = ObjectLockConfiguration.invoke(block)
        }

        fun build(): GetObjectLockConfigurationResponse = GetObjectLockConfigurationResponse(this)

        // The apply block is empty, so this returns the same builder with nothing changed.
        internal fun correctErrors(): Builder = apply {
        }
    }

    companion object {
        inline operator fun invoke(block: Builder.() -> Unit): GetObjectLockConfigurationResponse = Builder().apply(block).build()
    }
}
