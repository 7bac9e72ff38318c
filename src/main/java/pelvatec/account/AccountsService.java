package pelvatec.account;

import com.google.inject.ImplementedBy;

import java.util.List;
import java.util.concurrent.CompletionStage;

import n_planning_tool_dtos.AccountDTOs;
import n_planning_tool_dtos.DateRangeDTOs;
import n_planning_tool_dtos.accounts.AccountsDTOs;

/**
 * Guice binds this interface to AccountsServiceImpl unless another binding overrides it.
 */
@ImplementedBy(AccountsServiceImpl.class)
public interface AccountsService {
  

  /**
   * Get factories config info for plani8ToTracki8 integration purpose
   *
   * @return List of FactoryAndDepartments
   */
  CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getPlani8ToTracki8IntegrationFactoriesConfigInfo();
  
  /**
   * Get factories config info for plani8ToTracki8 integration purpose by account id
   *
   * @return List of FactoryAndDepartments
   */
  CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getPlani8ToTracki8IntegrationFactoriesByAccountId(AccountDTOs.AccountId accountId);

  /**
   * Get factories config info for tracki8ToPlani8 integration purpose
   *
   * @return List of FactoryAndDepartments
   */
  CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getTracki8ToPlani8IntegrationFactoriesConfigInfo();

  /**
   * All calls are asynchronous; each stage completes after the remote service replies and its JSON
   * body is converted.
   */
  CompletionStage<AccountsDTOs.AccountDTO> getAccountMetaData(AccountDTOs.AccountId accountId);

  CompletionStage<AccountsDTOs.AccountInfoDTO> getAccountMetadataByFactoryId(AccountDTOs.FactoryId factoryId,
      DateRangeDTOs.DateTimeRange dateTimeRange);

  /**
   * Sent as a POST whose JSON body holds the factory id.
   */
  CompletionStage<AccountDTOs.AccountId> getAccountIdByFactoryId(AccountDTOs.FactoryId factoryId);
}
