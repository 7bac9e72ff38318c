// Stand-in for the n-planning-tool DTO library, which can't be had: only what this project uses.
package n_planning_tool_dtos.utils.api_responses;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

public interface APIResponseDTOs {
  @Value
  @Builder
  @Jacksonized
  @AllArgsConstructor
  public static final class APIErrorResponse {
    private final List<String> errors;
  }
}
