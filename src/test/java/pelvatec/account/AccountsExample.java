/*
 * Builds a Play application, takes the AccountsService its Guice injector binds, and runs six
 * service calls with ids and a date-time range parsed from the command-line arguments. Each call
 * goes through print, which hands it as a supplier to
 * APIResponseHandler.handleNonEmptySuccessResponse, blocks on the resulting Result and writes the
 * call's name, status and body text on one line. The application is stopped in a finally block, so
 * it shuts down even when parsing or a call throws.
 */
package pelvatec.account;

import java.time.LocalDateTime;
import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;

import n_planning_tool_dtos.AccountDTOs;
import n_planning_tool_dtos.DateRangeDTOs;

import pelvatec.utils.api_handler.APIResponseHandler;

import play.Application;
import play.http.HttpEntity;
import play.inject.guice.GuiceApplicationBuilder;
import play.mvc.Result;

/**
 * The library's example: calls the six AccountsService jobs against the service at
 * n-planning-tool-service-url and prints, for each, the call's name, the HTTP status and the JSON body that
 * APIResponseHandler answers.
 *
 * Arguments: account id, factory id, start and end date-times (e.g. 2026-01-01T00:00).
 */
public class AccountsExample {
  public static void main(String[] args) {
    Application app = new GuiceApplicationBuilder().build();
    try {
      AccountsService accounts = app.injector().instanceOf(AccountsService.class);
      // Malformed arguments make Long.parseLong or LocalDateTime.parse throw, and too few
      // arguments throw ArrayIndexOutOfBoundsException, all before any call is made.
      AccountDTOs.AccountId accountId = new AccountDTOs.AccountId(Long.parseLong(args[0]));
      AccountDTOs.FactoryId factoryId = new AccountDTOs.FactoryId(Long.parseLong(args[1]));
      DateRangeDTOs.DateTimeRange range = new DateRangeDTOs.DateTimeRange(LocalDateTime.parse(args[2]),
          LocalDateTime.parse(args[3]));
      print("getPlani8ToTracki8IntegrationFactoriesConfigInfo", accounts::getPlani8ToTracki8IntegrationFactoriesConfigInfo);
      print("getPlani8ToTracki8IntegrationFactoriesByAccountId",
          () -> accounts.getPlani8ToTracki8IntegrationFactoriesByAccountId(accountId));
      print("getTracki8ToPlani8IntegrationFactoriesConfigInfo", accounts::getTracki8ToPlani8IntegrationFactoriesConfigInfo);
      print("getAccountMetaData", () -> accounts.getAccountMetaData(accountId));
      print("getAccountMetadataByFactoryId", () -> accounts.getAccountMetadataByFactoryId(factoryId, range));
      print("getAccountIdByFactoryId", () -> accounts.getAccountIdByFactoryId(factoryId));
    } finally {
      play.api.Play.stop(app.asScala());
    }
  }

  private static <T> void print(String call, Supplier<CompletionStage<T>> job) {
    // join blocks until the handler's stage completes; a failed job comes back as an error Result
    // (the handler's tests show a 500), so one failing call does not stop the rest.
    Result result = APIResponseHandler.handleNonEmptySuccessResponse(job).toCompletableFuture().join();
    // The cast expects a strict, in-memory body; any other HttpEntity kind would throw
    // ClassCastException here.
    System.out.println(call + " " + result.status() + " " + ((HttpEntity.Strict) result.body()).data().utf8String());
  }
}
