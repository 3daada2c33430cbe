/*
 * The operators a field requirement applies to its value list: contains or not contains.
 */
package com.elladex.models.atest

enum class ATFieldRequirementOperator {
    CONTAINS,
    NOT_CONTAINS
}
