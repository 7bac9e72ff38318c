/*
 * Checks how APIResponseHandler turns completion stages of plain values, Val results and failures
 * into Play Results, by joining each returned stage and comparing status and body text. A value
 * gives 200 with its JSON, a ValErrorList gives 422 with {"errors":[...]} of its messages, and a
 * StripOverlappingWarning gives 202 with its details. An IllegalStateException gives 500 with its
 * message as the body. Suppliers that throw before returning a stage are answered the same way as
 * a failed stage.
 */
package pelvatec.utils.api_handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.junit.jupiter.api.Test;

import orders_dtos.orders.iddefinitions.OPLIdDefinitions.OPLId;

import pelvatec.utils.api_handler.ValidationRepresentations.StripOverlappingWarning;
import pelvatec.utils.api_handler.ValidationRepresentations.Val;
import pelvatec.utils.api_handler.ValidationRepresentations.ValError;
import pelvatec.utils.api_handler.ValidationRepresentations.ValErrorList;

import play.http.HttpEntity;
import play.libs.Json;
import play.mvc.Result;
import play.mvc.Results;

class APIResponseHandlerTest {

    /**
     * Two messages, so the 422 body shows the errors keep their order, "a" then "b".
     */
    private static final ValErrorList ERRORS = new ValErrorList(List.of(new ValError("a"), new ValError("b")));

    private static Result result(CompletionStage<Result> stage) {
        return stage.toCompletableFuture().join();
    }

    private static String body(Result result) {
        return ((HttpEntity.Strict) result.body()).data().utf8String();
    }

    private static void assertResult(int status, String body, Result result) {
        assertEquals(status, result.status());
        assertEquals(body, body(result));
    }

    /**
     * Gives a stage that is already failed with the exception itself, for the 500 path, without
     * running any code.
     */
    private static <T> CompletableFuture<T> failed(RuntimeException e) {
        return CompletableFuture.failedFuture(e);
    }

    @Test
    void emptySuccessAnswers200WithNoBody() {
        // The value 5 is dropped: the empty-success handler answers 200 with an empty body
        // whatever the stage holds.
        assertResult(200, "", result(APIResponseHandler.handleEmptySuccessResponse(CompletableFuture.completedFuture(5))));
    }

    @Test
    void nonEmptySuccessMapsValuesAndFailures() {
        assertResult(200, "{\"k\":1}", result(APIResponseHandler.handleNonEmptySuccessResponse(
                CompletableFuture.completedFuture(Map.of("k", 1)))));
        // Throwing inside thenApply fails the stage with a CompletionException around ERRORS, so
        // the 422 here shows the handler finds the error list inside that wrapper.
        CompletionStage<Object> throwsErrors = CompletableFuture.completedFuture(1).thenApply(i -> {
            throw ERRORS;
        });
        assertResult(422, "{\"errors\":[\"a\",\"b\"]}", result(APIResponseHandler.handleNonEmptySuccessResponse(throwsErrors)));
        // failedFuture does not wrap, so this is the bare-exception case, and the body is just its
        // message, "boom".
        assertResult(500, "boom", result(APIResponseHandler.handleNonEmptySuccessResponse(failed(new IllegalStateException("boom")))));
    }

    @Test
    void nonEmptySuccessSupplierAnswersItsStageOrA500() {
        // The supplier form answers from the stage the supplier returns, here 200 with body 3.
        assertResult(200, "3", result(APIResponseHandler.handleNonEmptySuccessResponse(() -> CompletableFuture.completedFuture(3))));
        assertResult(500, "early", result(APIResponseHandler.<Integer>handleNonEmptySuccessResponse(() -> {
            // An exception from the supplier itself, before any stage exists, still becomes a 500
            // with its message instead of escaping the call.
            throw new IllegalStateException("early");
        })));
    }

    @Test
    void nonEmptyResponseMapsRightWarningErrorAndFailure() {
        // A right string is written as JSON, so the body is the quoted "ok".
        assertResult(200, "\"ok\"", result(APIResponseHandler.handleNonEmptyResponse(Val.successResponseF("ok"))));

        StripOverlappingWarning warning = new StripOverlappingWarning(new ValError("overlap"),
                Map.of(new OPLId(4L), 12), List.of("SPLIT"));
        // A warning left answers 202 rather than 422, and its body holds the errors as objects
        // with a msg field plus the warning's own fields.
        Result accepted = result(APIResponseHandler.handleNonEmptyResponse(Val.<String>failedResponseF(warning)));
        assertEquals(202, accepted.status());
        JsonNode json = Json.parse(body(accepted));
        assertEquals("overlap", json.get("errors").get(0).get("msg").asText());
        // The map's key is an OPLId, so the test reads its only value, 12, through elements()
        // instead of naming the JSON key.
        assertEquals(12, json.get("oplIdToPlannedQty").elements().next().asInt());
        assertEquals("SPLIT", json.get("stripConflictResolutionOptions").get(0).asText());

        // A ValErrorList left in a completed stage and the same list thrown inside a stage below
        // both give the same 422 body.
        assertResult(422, "{\"errors\":[\"a\",\"b\"]}",
                result(APIResponseHandler.handleNonEmptyResponse(Val.<String>failedResponseF(ERRORS))));
        CompletionStage<Val<String>> throwsErrors = CompletableFuture.completedFuture(1).thenApply(i -> {
            throw ERRORS;
        });
        assertResult(422, "{\"errors\":[\"a\",\"b\"]}", result(APIResponseHandler.handleNonEmptyResponse(throwsErrors)));
        assertResult(500, "down", result(APIResponseHandler.<String>handleNonEmptyResponse(failed(new IllegalStateException("down")))));
    }

    @Test
    void nonEmptyResponseSupplierThatThrowsAnswers500() {
        assertResult(422, "{\"errors\":[\"x\"]}",
                result(APIResponseHandler.handleNonEmptyResponse(() -> Val.<String>failedValResponseF("x"))));
        assertResult(500, "early", result(APIResponseHandler.<String>handleNonEmptyResponse(() -> {
            throw new IllegalStateException("early");
        })));
    }

    @Test
    void resultValReturnsTheRightResultUntouchedAndLeftAs422() {
        Result created = Results.created("made");
        // A right Result is handed back as the very same object, so its own status and body (201,
        // "made") are kept.
        assertSame(created, result(APIResponseHandler.handleResultVal(Val.successResponseF(created))));
        assertResult(422, "{\"errors\":[\"a\",\"b\"]}", result(APIResponseHandler.handleResultVal(Val.failedResponseF(ERRORS))));
    }

    @Test
    void unProcessableEntityOfNoErrorsKeepsAnEmptyArray() {
        // With no errors the body still carries the errors key with an empty array, not null or a
        // missing key.
        assertResult(422, "{\"errors\":[]}", APIResponseHandler.unProcessableEntity(Collections.emptyList()));
    }
}
