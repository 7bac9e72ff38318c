// Stand-in for the n-planning-tool DTO library, which can't be had: only what this project uses.
package n_planning_tool_dtos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

public interface AccountDTOs {
  @Value
  @Builder
  @Jacksonized
  @AllArgsConstructor
  public static final class AccountId {
    private final Long id;
  }

  @Value
  @Builder
  @Jacksonized
  @AllArgsConstructor
  public static final class FactoryId {
    private final Long id;
  }
}
