// Stand-in for the vendor card-reader SDK's PaymentController (used as a type only).
package com.fenvevo.merchant.reader.controllers;

public class PaymentController {
}
