package com.elladex.models;

// Synthetic class
public class ConfiguredDepositAmounts_$$ExternalSynthetic0 {
}
