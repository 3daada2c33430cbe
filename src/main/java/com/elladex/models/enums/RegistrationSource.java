package com.elladex.models.enums;

/**
 * Describes reasons of registeration according to client scenarios.
 */

public enum RegistrationSource
{
    /**
     * Constant names are exact-case values for valueOf().
     */
    LP,          //Landing page registration flow.
    Site,        //Site registration flow.
    Mobile,      //Mobile app registration flow.
    Widget,      //Widget registration flow.
    External     //External registration flow.
}
