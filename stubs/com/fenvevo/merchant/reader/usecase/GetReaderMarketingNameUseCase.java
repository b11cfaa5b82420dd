// Stand-in for the vendor card-reader SDK's GetReaderMarketingNameUseCase (used as a type only).
package com.fenvevo.merchant.reader.usecase;

public class GetReaderMarketingNameUseCase {
}
