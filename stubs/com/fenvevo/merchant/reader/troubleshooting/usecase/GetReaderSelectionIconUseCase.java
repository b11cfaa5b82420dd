// Stand-in for the vendor card-reader SDK's GetReaderSelectionIconUseCase (used as a type only).
package com.fenvevo.merchant.reader.troubleshooting.usecase;

public class GetReaderSelectionIconUseCase {
}
