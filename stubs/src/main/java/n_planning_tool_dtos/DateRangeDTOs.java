// Stand-in for the n-planning-tool DTO library, which can't be had: only what this project uses.
package n_planning_tool_dtos;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

public interface DateRangeDTOs {
  @Value
  @Builder
  @Jacksonized
  @AllArgsConstructor
  public static final class DateTimeRange {
    private final LocalDateTime start;
    private final LocalDateTime end;
  }
}
