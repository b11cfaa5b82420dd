// Stand-in for the vendor card-reader SDK's AffiliateModel (used as a type only).
package com.fenvevo.merchant.reader.models;

public class AffiliateModel {
}
