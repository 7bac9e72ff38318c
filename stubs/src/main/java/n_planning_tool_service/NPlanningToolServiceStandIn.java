// Stand-in for the remote n-planning-tool service, which can't be had: serves the six paths that
// AccountsServiceImpl calls on 127.0.0.1, answering from a JSON data file of accounts.
package n_planning_tool_service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import n_planning_tool_dtos.AccountDTOs;
import n_planning_tool_dtos.accounts.AccountsDTOs;
import n_planning_tool_dtos.utils.api_responses.APIResponseDTOs;

import play.libs.Json;

import util.Configurations;

public final class NPlanningToolServiceStandIn {
  private static final String PLANI8_TO_TRACKI8 = "/api/v1/integration/factories/plani8ToTracki8";
  private static final String TRACKI8_TO_PLANI8 = "/api/v1/integration/factories/tracki8ToPlani8";

  record Factory(long id, List<String> departments, boolean plani8ToTracki8, boolean tracki8ToPlani8) {
  }

  record Account(long id, String name, List<Factory> factories) {
  }

  private final List<Account> accounts;

  private NPlanningToolServiceStandIn(final List<Account> accounts) {
    this.accounts = accounts;
  }

  /**
   * Arguments: the port (default: the port of n-planning-tool-service-url) and the data file (default:
   * stubs/sample-data.json).
   */
  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0])
        : URI.create(Configurations.getString("n-planning-tool-service-url")).getPort();
    Path data = Paths.get(args.length > 1 ? args[1] : "stubs/sample-data.json");
    System.out.println("n-planning-tool stand-in on " + start(port, data).getAddress() + ", data " + data);
  }

  /**
   * Starts serving; port 0 takes a free port, which the returned server's address tells.
   */
  public static HttpServer start(final int port, final Path dataFile) throws IOException {
    NPlanningToolServiceStandIn standIn = new NPlanningToolServiceStandIn(
        Json.mapper().readValue(dataFile.toFile(), new TypeReference<List<Account>>() {}));
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", standIn::handle);
    server.start();
    return server;
  }

  private void handle(final HttpExchange exchange) throws IOException {
    int status = 200;
    Object answer;
    try {
      answer = answer(exchange);
    } catch (NoSuchElementException e) {
      status = 404;
      answer = new APIResponseDTOs.APIErrorResponse(List.of(e.getMessage()));
    }
    byte[] body = Json.stringify(Json.toJson(answer)).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private Object answer(final HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String id = path.substring(path.lastIndexOf('/') + 1);
    Account account;
    switch (exchange.getRequestMethod() + " " + path.replaceFirst("/\\d+$", "/{id}")) {
      case "GET " + PLANI8_TO_TRACKI8:
        return factories(accounts, Factory::plani8ToTracki8);
      case "GET " + PLANI8_TO_TRACKI8 + "/{id}":
        return factories(List.of(account(Long.parseLong(id))), Factory::plani8ToTracki8);
      case "GET " + TRACKI8_TO_PLANI8:
        return factories(accounts, Factory::tracki8ToPlani8);
      case "GET /api/v1/account/metadata/{id}":
        account = account(Long.parseLong(id));
        return new AccountsDTOs.AccountDTO(new AccountDTOs.AccountId(account.id()), account.name());
      case "POST /api/v1/account/getMetaDataByFactoryId":
        account = factoryOwner(exchange);
        return new AccountsDTOs.AccountInfoDTO(new AccountDTOs.AccountId(account.id()), account.name());
      case "POST /api/v1/account/getAccountIdByFactoryId":
        return new AccountDTOs.AccountId(factoryOwner(exchange).id());
      default:
        throw new NoSuchElementException("No route " + exchange.getRequestMethod() + " " + path);
    }
  }

  private static List<AccountsDTOs.FactoryAndDepartmentsDTO> factories(final List<Account> owners,
      final Predicate<Factory> flag) {
    return owners.stream().flatMap(a -> a.factories().stream()).filter(flag)
        .map(f -> new AccountsDTOs.FactoryAndDepartmentsDTO(new AccountDTOs.FactoryId(f.id()), f.departments()))
        .collect(Collectors.toList());
  }

  private Account account(final long accountId) {
    return accounts.stream().filter(a -> a.id() == accountId).findFirst()
        .orElseThrow(() -> new NoSuchElementException("No account " + accountId));
  }

  /**
   * Reads the factory id from the request's JSON body {"factoryId": {"id": ...}}.
   */
  private Account factoryOwner(final HttpExchange exchange) throws IOException {
    AccountDTOs.FactoryId factoryId = Json.fromJson(Json.parse(exchange.getRequestBody()).get("factoryId"),
        AccountDTOs.FactoryId.class);
    return accounts.stream().filter(a -> a.factories().stream().anyMatch(f -> f.id() == factoryId.getId()))
        .findFirst().orElseThrow(() -> new NoSuchElementException("No factory " + factoryId.getId()));
  }
}
