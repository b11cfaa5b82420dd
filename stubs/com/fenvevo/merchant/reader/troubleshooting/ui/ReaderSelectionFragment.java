// Stand-in for the vendor card-reader SDK's ReaderSelectionFragment: only its injected use cases.
package com.fenvevo.merchant.reader.troubleshooting.ui;

import com.fenvevo.base.common.ui.SumUpBaseFragment;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetReaderSelectionIconUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetTroubleshootedReaderArrayByCountryUseCase;
import com.fenvevo.merchant.reader.usecase.GetReaderMarketingNameUseCase;

/**
 * Declares only three use-case fields; nothing in this class sets or reads them.
 */
public class ReaderSelectionFragment extends SumUpBaseFragment {
    GetReaderSelectionIconUseCase getReaderSelectionIconUseCase;
    GetReaderMarketingNameUseCase getReaderMarketingNameUseCase;
    GetTroubleshootedReaderArrayByCountryUseCase getTroubleshootedReaderArrayByCountryUseCase;
}
