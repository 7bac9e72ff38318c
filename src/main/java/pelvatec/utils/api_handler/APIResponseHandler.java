/*
 * Turns asynchronous service outcomes into Play HTTP results. Each public entry point attaches a
 * handle step to a CompletionStage, so a plain value, a Val validation outcome or a failure each
 * become one Result. The Supplier overloads also catch exceptions thrown while the stage itself is
 * being built. A success gives 200, either empty or with a JSON body, and a warning gives 202 with
 * the warning as JSON. A validation error gives 422 with its messages, and any other failure is
 * logged and gives 500. handleThrowable and unProcessableEntity are the shared exits for these
 * cases.
 */
package pelvatec.utils.api_handler;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import pelvatec.utils.api_handler.ValidationRepresentations.Val;
import pelvatec.utils.api_handler.ValidationRepresentations.ValError;
import pelvatec.utils.api_handler.ValidationRepresentations.ValErrorList;
import pelvatec.utils.api_handler.ValidationRepresentations.ValErrorsInfo;
import n_planning_tool_dtos.utils.api_responses.APIResponseDTOs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Json;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;

public class APIResponseHandler {

    private static final Logger logger = LoggerFactory.getLogger(APIResponseHandler.class.getName());

    /**
     * The stage's value is discarded; only whether it completed exceptionally matters, so any
     * success becomes an empty 200.
     */
    public static <T> CompletionStage<Result> handleEmptySuccessResponse(CompletionStage<T> cS) {
        return cS.handle(
                (t, throwable) ->
                        throwable == null
                                ? Results.ok()
                                : handleThrowable(throwable)
        );
    }

    public static <T> CompletionStage<Result> handleNonEmptyResponse(CompletionStage<Val<T>> cS) {
        return cS.handle(
                (eVal, throwable) -> {
                    if (throwable == null) {
                        // The right side holds the payload, which Play's Json serializes into the
                        // 200 body.
                        if (eVal.getResponse().right.isPresent()) {
                            return Results.ok(Json.toJson(eVal.getResponse().right.get()));
                        } else {
                            // Without a right value the Either holds a left, the ValErrorsInfo
                            // describing why validation failed.
                            ValErrorsInfo errorsInfo = eVal.getResponse().left.get();
                            // WARNING gives 202 Accepted with the whole ValErrorsInfo serialized,
                            // so extra getters of a warning subclass can appear in the body; ERROR
                            // and any other type fall through to 422, which carries only the
                            // messages.
                            switch (errorsInfo.getErrorType()) {
                                case WARNING:
                                    return Results.status(Http.Status.ACCEPTED, Json.toJson(errorsInfo));
                                case ERROR:
                                default:
                                    return unProcessableEntity(errorsInfo.getErrors());
                            }
                        }
                    } else {
                        return handleThrowable(throwable);
                    }
                }
        );
    }

    /**
     * An exception thrown synchronously by cS.get(), before any stage exists, would otherwise
     * escape the controller; it is turned into an already completed stage holding the same Result
     * that handleThrowable gives for asynchronous failures.
     */
    public static <T> CompletionStage<Result> handleNonEmptySuccessResponse(Supplier<CompletionStage<T>> cS) {
        try {
            return handleNonEmptySuccessResponse(cS.get());
        } catch (Throwable throwable) {
            return CompletableFuture.completedFuture(handleThrowable(throwable));
        }
    }

    public static <T> CompletionStage<Result> handleNonEmptySuccessResponse(CompletionStage<T> cS) {
        return cS.handle(
                (o, throwable) ->
                        throwable == null
                                ? Results.ok(Json.toJson(o))
                                : handleThrowable(throwable)
        );
    }


    /**
     * Like handleNonEmptyResponse, except the right value is already a Result and is returned
     * unchanged, so the caller picks the status and body of a success.
     */
    public static CompletionStage<Result> handleResultVal(CompletionStage<Val<Result>> cS) {
        return cS.handle(
                (eVal, throwable) -> {
                    if (throwable == null) {
                        if (eVal.getResponse().right.isPresent()) {
                            return eVal.getResponse().right.get();
                        } else {
                            final ValErrorsInfo errorsInfo = eVal.getResponse().left.get();
                            switch (errorsInfo.getErrorType()) {
                                case WARNING:
                                    return Results.status(Http.Status.ACCEPTED, Json.toJson(errorsInfo));
                                case ERROR:
                                default:
                                    return unProcessableEntity(errorsInfo.getErrors());
                            }
                        }
                    } else {
                        return handleThrowable(throwable);
                    }
                }
        );
    }

    public static <T> CompletionStage<Result> handleNonEmptyResponse(Supplier<CompletionStage<Val<T>>> cS) {
        try {
            return handleNonEmptyResponse(cS.get());
        } catch (Throwable throwable) {
            return CompletableFuture.completedFuture(handleThrowable(throwable));
        }
    }

    private static Result handleThrowable(Throwable throwable) {
        // A stage that fails inside its chain usually hands handle a CompletionException wrapping
        // the thrown exception, so the cause is inspected; a ValErrorList there becomes 422
        // instead of 500.
        if (throwable.getCause() instanceof ValErrorList) {
            return unProcessableEntity(((ValErrorList) throwable.getCause()).getErrors());
        }
        // Any other failure is logged with its stack trace, and its message becomes the plain 500
        // body.
        logger.error(throwable.getMessage(), throwable);
        return Results.internalServerError(throwable.getMessage());
    }

    public static Result unProcessableEntity(List<ValError> valErrors) {
        // Only each error's msg is kept; the strings are wrapped in an APIErrorResponse and sent
        // as JSON with status 422.
        APIResponseDTOs.APIErrorResponse errorResponse = new APIResponseDTOs.APIErrorResponse(valErrors.stream().map(e -> e.getMsg()).collect(Collectors.toList()));
        return Results.status(Http.Status.UNPROCESSABLE_ENTITY).sendJson(Json.toJson(errorResponse));
    }

}
