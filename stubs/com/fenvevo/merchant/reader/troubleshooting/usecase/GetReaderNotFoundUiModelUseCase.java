// Stand-in for the vendor card-reader SDK's GetReaderNotFoundUiModelUseCase (used as a type only).
package com.fenvevo.merchant.reader.troubleshooting.usecase;

public class GetReaderNotFoundUiModelUseCase {
}
