// Stand-in for the Square Point of Sale SDK's CurrencyCode: ISO 4217 codes, here the ones the app's
// currency setting can hold.
package com.squareup.sdk.pos;

public enum CurrencyCode {
    AUD, BGN, BRL, CAD, CHF, CLP, CZK, DKK, EUR, GBP, HKD, HUF, ILS, JPY, MXN, MYR, NOK, NZD, PHP, PLN, RON, SEK, SGD, THB, USD
}
