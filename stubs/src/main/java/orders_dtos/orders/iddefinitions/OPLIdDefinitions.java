// Stand-in for the orders DTO library, which can't be had: only what this project uses.
package orders_dtos.orders.iddefinitions;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

public interface OPLIdDefinitions {
  @Value
  @Builder
  @Jacksonized
  @AllArgsConstructor
  public static final class OPLId {
    private final Long id;
  }
}
