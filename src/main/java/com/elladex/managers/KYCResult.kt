/*
 * Outcomes a KYCTrigger returns: access granted, denied, or a pending step.
 */
package com.elladex.managers

enum class KYCResult {
    AT_TEST, KNOWLEDGE_TEST, MISSING_DOCUMENTS, ALLOWED, NOT_ALLOWED
}
