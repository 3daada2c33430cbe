/*
 * Pairs the field this requirement depends on with an operator and the list of values it is
 * checked against.
 */
package com.elladex.models.atest

class ATFieldRequirement(
    val dependsFrom: ATField,
    val operator: ATFieldRequirementOperator,
    val values: List<String>
)
