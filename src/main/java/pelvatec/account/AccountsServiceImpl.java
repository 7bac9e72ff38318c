/*
 * Calls a remote planning service asynchronously over HTTP through Play's WSClient, appending
 * fixed endpoint paths to a base URL read from configuration and turning each JSON reply into a
 * DTO with Jackson. The account-metadata and integration-factory lookups use GET, and the
 * factory-id lookups POST an AccountAPIDTOs request body. getAndParse and postAndParse share the
 * static ObjectMapper through parseTo. The three factory-list methods build a new ObjectMapper for
 * each reply and pass a TypeReference, because a List of DTOs cannot be named with a plain Class.
 */
package pelvatec.account;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.CompletionStage;

import n_planning_tool_dtos.AccountDTOs;
import n_planning_tool_dtos.DateRangeDTOs;
import n_planning_tool_dtos.accounts.AccountsDTOs;

import play.libs.Json;
import play.libs.ws.WSClient;
import play.libs.ws.WSResponse;

import util.Configurations;

@Singleton
class AccountsServiceImpl implements AccountsService {
  private final WSClient wsClient;
  /**
   * Each path constant already starts with '/', so a trailing slash in this setting would put '//'
   * into every request URL.
   */
  private final String serviceUrl;
  /**
   * One mapper is shared by every instance and thread. After the static block creates it, it is
   * only used for convertValue.
   */
  private static final ObjectMapper om;
  private static final String ACCOUNT_METADATA ="/api/v1/account/metadata";
  private static final String INTEGRATION_PLANI8_TO_TRACKI8_FACTORIES_CONFIG = "/api/v1/integration/factories/plani8ToTracki8";
  /**
   * The trailing slash is needed because the account id is appended directly, e.g. id 7 gives
   * ".../plani8ToTracki8/7".
   */
  private static final String INTEGRATION_PLANI8_TO_TRACKI8_FACTORIES_BY_ACCOUNT_ID = "/api/v1/integration/factories/plani8ToTracki8/";
  private static final String INTEGRATION_TRACKI8_TO_PLANI8_FACTORIES_CONFIG = "/api/v1/integration/factories/tracki8ToPlani8";
  private static final String ACCOUNT_METADATA_BY_FACTORY_ID = "/api/v1/account/getMetaDataByFactoryId";
  private static final String ACCOUNT_ID_BY_FACTORY_ID = "/api/v1/account/getAccountIdByFactoryId";

  static {
    om = new ObjectMapper();
  }

  @Inject
  AccountsServiceImpl(WSClient client) {
    this.wsClient = client;
    // The base URL is read once at construction. With @Singleton, later changes to the setting are
    // not picked up by an existing instance.
    this.serviceUrl = Configurations.getString("n-planning-tool-service-url");
  }

  /**
   * convertValue maps the already-parsed JSON tree onto c. If the fields do not fit, it throws
   * inside thenApply, which completes the returned stage exceptionally.
   */
  private <T> T parseTo(final WSResponse response, final Class<T> c) {
    return om.convertValue(response.asJson(), c);
  }

  private <RESPONSE> CompletionStage<RESPONSE> getAndParse(final String url, final Class<RESPONSE> c) {
    // The URL is the base URL plus the relative path, with no separator added between them.
    return wsClient.url(serviceUrl + url).get().thenApply(response -> this.parseTo(response, c));
  }

  private <REQUEST, RESPONSE> CompletionStage<RESPONSE> postAndParse(final REQUEST req, final String url,
      final Class<RESPONSE> c) {
    // Json.toJson serializes the request DTO through its Lombok getters before it is sent as the
    // POST body.
    return wsClient.url(serviceUrl + url).post(Json.toJson(req)).thenApply(response -> this.parseTo(response, c));
  }

  private String getAccountMetadataURL(final AccountDTOs.AccountId accountId) {
	  // For example, account id 42 yields "/api/v1/account/metadata/42".
	  return ACCOUNT_METADATA + "/" + accountId.getId();
  }

  /**
   * Get factories config info for plani8ToTracki8 integration purpose
   *
   * @return List of FactoryAndDepartments
   */
  @Override
  public CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getPlani8ToTracki8IntegrationFactoriesConfigInfo() {
	  
    // Without the TypeReference, Jackson would produce a list of plain maps instead of
    // FactoryAndDepartmentsDTO elements.
    return this.wsClient.url(this.serviceUrl + INTEGRATION_PLANI8_TO_TRACKI8_FACTORIES_CONFIG)
     .get()
     .thenApply(response -> new ObjectMapper()
       .convertValue(response.asJson(), new TypeReference<List<AccountsDTOs.FactoryAndDepartmentsDTO>>(){}));
  }
  
  /**
   * Get factories config info for plani8ToTracki8 integration purpose by accountID
   *
   * @return List of FactoryAndDepartments
   */
  @Override
  public CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getPlani8ToTracki8IntegrationFactoriesByAccountId(AccountDTOs.AccountId accountId) {
	  
    return this.wsClient.url(this.serviceUrl + INTEGRATION_PLANI8_TO_TRACKI8_FACTORIES_BY_ACCOUNT_ID+accountId.getId())
     .get()
     .thenApply(response -> new ObjectMapper()
       .convertValue(response.asJson(), new TypeReference<List<AccountsDTOs.FactoryAndDepartmentsDTO>>(){}));
  }
  
  /**
   * Get factories config info for tracki8ToPlani8 integration purpose
   *
   * @return List of FactoryAndDepartments
   */
  @Override
  public CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getTracki8ToPlani8IntegrationFactoriesConfigInfo() {
	  
    return this.wsClient.url(this.serviceUrl + INTEGRATION_TRACKI8_TO_PLANI8_FACTORIES_CONFIG)
     .get()
     .thenApply(response -> new ObjectMapper()
       .convertValue(response.asJson(), new TypeReference<List<AccountsDTOs.FactoryAndDepartmentsDTO>>(){}));
  }

  

  @Override
  public CompletionStage<AccountsDTOs.AccountDTO> getAccountMetaData(final AccountDTOs.AccountId accountId) {
      return getAndParse(getAccountMetadataURL(accountId), AccountsDTOs.AccountDTO.class);
    }

  @Override
  public CompletionStage<AccountsDTOs.AccountInfoDTO> getAccountMetadataByFactoryId(AccountDTOs.FactoryId factoryId,
      DateRangeDTOs.DateTimeRange dateTimeRange) {
    // The factory id and date range travel together as a single JSON body.
    return postAndParse(new AccountAPIDTOs.GetAccountMetaDataByFactoryIdRequestDTO(factoryId, dateTimeRange),
        ACCOUNT_METADATA_BY_FACTORY_ID, AccountsDTOs.AccountInfoDTO.class);
  }

  @Override
  public CompletionStage<AccountDTOs.AccountId> getAccountIdByFactoryId(AccountDTOs.FactoryId factoryId) {
    // The reply body must map directly onto AccountId, or the stage completes exceptionally.
    return postAndParse(new AccountAPIDTOs.GetAccountIdByFactoryIdRequestDTO(factoryId), ACCOUNT_ID_BY_FACTORY_ID,
        AccountDTOs.AccountId.class);
  }
}
