package com.bellatia.calc.currency.billing;

/**
 * How the user became premium, stored by name under "premium_type" (stored as ordinal + 1 in
 * code, 0 for none). The purchase screen stores ONE_TIME for the "calc_no_ads" product and
 * UNKNOWN for any other purchase; the other kinds are not sold in this version.
 */
public enum PremiumType {
    SUBSCRIPTION, ONE_TIME, FREE_TRIAL, PROMO_CODE, UNKNOWN
}
