/*
 * Holds the request bodies that AccountsServiceImpl serializes to JSON and posts. Lombok supplies
 * the getters, builders and all-argument constructors, and @Jacksonized lets Jackson rebuild these
 * immutable classes through their builders.
 */
package pelvatec.account;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

import n_planning_tool_dtos.AccountDTOs;
import n_planning_tool_dtos.DateRangeDTOs;

public interface AccountAPIDTOs {
  @Data
  @Builder
  @Jacksonized
  @AllArgsConstructor
  public static final class GetAccountMetaDataByFactoryIdRequestDTO {
    private final AccountDTOs.FactoryId factoryId;
    private final DateRangeDTOs.DateTimeRange dateTimeRange;
  }

  @Data
  @Builder
  @Jacksonized
  @AllArgsConstructor
  public static final class GetAccountIdByFactoryIdRequestDTO {
    private final AccountDTOs.FactoryId factoryId;
  }
}
