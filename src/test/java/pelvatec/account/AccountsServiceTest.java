/*
 * Starts NPlanningToolServiceStandIn on a free local port over the data file, sets
 * n-planning-tool-service-url to that port, and only then builds the Play application and takes
 * its AccountsService. Each test calls one service method, blocks on its stage and compares the
 * DTOs with values fixed by the data file. The last test sends an unknown account through
 * APIResponseHandler to check that a failed call becomes a 500. Setup and teardown run once for
 * the class, so every test shares one server and one application.
 */
package pelvatec.account;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CompletionStage;

import n_planning_tool_dtos.AccountDTOs.AccountId;
import n_planning_tool_dtos.AccountDTOs.FactoryId;
import n_planning_tool_dtos.DateRangeDTOs.DateTimeRange;
import n_planning_tool_dtos.accounts.AccountsDTOs.AccountDTO;
import n_planning_tool_dtos.accounts.AccountsDTOs.AccountInfoDTO;
import n_planning_tool_dtos.accounts.AccountsDTOs.FactoryAndDepartmentsDTO;
import n_planning_tool_service.NPlanningToolServiceStandIn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pelvatec.utils.api_handler.APIResponseHandler;

import play.Application;
import play.inject.guice.GuiceApplicationBuilder;

/**
 * Runs the jobs through the AccountsService that Play's injector gives, against the service stand-in
 * serving stubs/sample-data.json.
 */
class AccountsServiceTest {
  private static HttpServer standIn;
  private static Application app;
  private static AccountsService accounts;

  @BeforeAll
  static void start() throws IOException {
    // Port 0 lets the operating system pick a free port; the real one is read back from the
    // server's address on the next line.
    standIn = NPlanningToolServiceStandIn.start(0, Paths.get("stubs/sample-data.json"));
    // Set before the application is built below, so the URL is already in place when configuration
    // is loaded.
    System.setProperty("n-planning-tool-service-url", "http://localhost:" + standIn.getAddress().getPort());
    app = new GuiceApplicationBuilder().build();
    accounts = app.injector().instanceOf(AccountsService.class);
  }

  @AfterAll
  static void stop() {
    play.api.Play.stop(app.asScala());
    standIn.stop(0);
    // Clearing the property keeps this run's port from leaking into later tests in the same JVM.
    System.clearProperty("n-planning-tool-service-url");
  }

  private static <T> T join(CompletionStage<T> stage) {
    return stage.toCompletableFuture().join();
  }

  private static FactoryAndDepartmentsDTO factory(long id, String... departments) {
    return new FactoryAndDepartmentsDTO(new FactoryId(id), List.of(departments));
  }

  @Test
  void plani8ToTracki8FactoriesOfAllAccounts() {
    // The DTOs compare field by field and the lists by order, so the expected factories must
    // follow the order the data file lists them in, across all accounts.
    assertEquals(List.of(factory(10, "Cutting", "Sewing"), factory(11, "Finishing"), factory(21, "Dyeing", "Pressing")),
        join(accounts.getPlani8ToTracki8IntegrationFactoriesConfigInfo()));
  }

  @Test
  void plani8ToTracki8FactoriesOfOneAccount() {
    // Account 1 owns factories 10 and 11, so factory 21 from the previous test is left out.
    assertEquals(List.of(factory(10, "Cutting", "Sewing"), factory(11, "Finishing")),
        join(accounts.getPlani8ToTracki8IntegrationFactoriesByAccountId(new AccountId(1L))));
  }

  @Test
  void tracki8ToPlani8FactoriesOfAllAccounts() {
    assertEquals(List.of(factory(11, "Finishing"), factory(20, "Packing")),
        join(accounts.getTracki8ToPlani8IntegrationFactoriesConfigInfo()));
  }

  @Test
  void accountMetaData() {
    assertEquals(new AccountDTO(new AccountId(2L), "South Works"), join(accounts.getAccountMetaData(new AccountId(2L))));
  }

  @Test
  void accountMetadataByFactoryId() {
    DateTimeRange range = new DateTimeRange(LocalDateTime.of(2026, 1, 1, 0, 0), LocalDateTime.of(2026, 1, 31, 23, 59));
    // Factory 11 belongs to account 1, the same owner seen in the account-1 factory list, so its
    // metadata is "North Mill".
    assertEquals(new AccountInfoDTO(new AccountId(1L), "North Mill"),
        join(accounts.getAccountMetadataByFactoryId(new FactoryId(11L), range)));
  }

  @Test
  void accountIdByFactoryId() {
    assertEquals(new AccountId(2L), join(accounts.getAccountIdByFactoryId(new FactoryId(20L))));
  }

  @Test
  void unknownAccountFailsTheStageAndAnswers500() {
    // Account 99 is not in the data, so the service's stage fails and the handler answers 500
    // instead of a body.
    assertEquals(500, join(APIResponseHandler.handleNonEmptySuccessResponse(accounts.getAccountMetaData(new AccountId(99L))))
        .status());
  }
}
