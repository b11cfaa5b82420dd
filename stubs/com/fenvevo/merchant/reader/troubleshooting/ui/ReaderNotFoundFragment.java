// Stand-in for the vendor card-reader SDK's ReaderNotFoundFragment: only its injected use cases.
package com.fenvevo.merchant.reader.troubleshooting.ui;

import com.fenvevo.base.common.ui.SumUpBaseFragment;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetReaderNotFoundUiModelUseCase;
import com.fenvevo.merchant.reader.usecase.GetReaderMarketingNameUseCase;

public class ReaderNotFoundFragment extends SumUpBaseFragment {
    GetReaderNotFoundUiModelUseCase getReaderNotFoundUiModelUseCase;
    GetReaderMarketingNameUseCase getReaderMarketingNameUseCase;
}
