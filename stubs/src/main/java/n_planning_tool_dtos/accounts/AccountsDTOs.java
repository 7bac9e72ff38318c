// Stand-in for the n-planning-tool DTO library, which can't be had: only what this project uses.
package n_planning_tool_dtos.accounts;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import n_planning_tool_dtos.AccountDTOs;

public interface AccountsDTOs {
  @Value
  @Builder
  @Jacksonized
  @AllArgsConstructor
  public static final class FactoryAndDepartmentsDTO {
    private final AccountDTOs.FactoryId factoryId;
    private final List<String> departments;
  }

  @Value
  @Builder
  @Jacksonized
  @AllArgsConstructor
  public static final class AccountDTO {
    private final AccountDTOs.AccountId accountId;
    private final String name;
  }

  @Value
  @Builder
  @Jacksonized
  @AllArgsConstructor
  public static final class AccountInfoDTO {
    private final AccountDTOs.AccountId accountId;
    private final String name;
  }
}
