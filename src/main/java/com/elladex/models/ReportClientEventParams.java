/*
 * Empty base type that lets the report parameter classes be passed around as one type.
 */
package com.elladex.models;

public abstract class ReportClientEventParams {
}
