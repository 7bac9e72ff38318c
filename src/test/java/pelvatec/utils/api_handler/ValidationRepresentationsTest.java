/*
 * Pins down the rules of Val, which holds either a right value or a left of validation errors, by
 * building small values and checking how combining, mapping, unwrapping and conversion treat each
 * side. Errors from several lefts are merged in order, and mappers never run on a left. The
 * helpers read straight from getResponse, whose left and right are Optionals, so a test also fails
 * when the other side is the one filled.
 */
package pelvatec.utils.api_handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;

import n_planning_tool_dtos.utils.api_responses.APIResponseDTOs.APIErrorResponse;

import org.junit.jupiter.api.Test;

import orders_dtos.orders.iddefinitions.OPLIdDefinitions.OPLId;

import pelvatec.utils.api_handler.ValidationRepresentations.StripOverlappingWarning;
import pelvatec.utils.api_handler.ValidationRepresentations.Val;
import pelvatec.utils.api_handler.ValidationRepresentations.ValError;
import pelvatec.utils.api_handler.ValidationRepresentations.ValErrorList;
import pelvatec.utils.api_handler.ValidationRepresentations.ValErrorsInfo;

import play.libs.F;
import play.libs.Json;

class ValidationRepresentationsTest {

    /**
     * Fails the test if it is ever applied, proving that mapping a left skips the function.
     */
    private static final Function<Integer, Integer> NOT_CALLED = i -> {
        throw new AssertionError("mapper called on a left");
    };

    /**
     * Reads the left's messages in order; get throws NoSuchElementException when the Val is a
     * right.
     */
    private static List<String> messages(Val<?> val) {
        return val.getResponse().left.get().getErrors().stream().map(ValError::getMsg).collect(Collectors.toList());
    }

    private static Object right(Val<?> val) {
        return val.getResponse().right.get();
    }

    @Test
    void sequenceKeepsOrderAndMergesAllErrors() {
        // sequence turns a list of Vals into one Val of a list and keeps element order: 1, 2, 3.
        assertEquals(List.of(1, 2, 3), right(Val.sequence(List.of(Val.successResponse(1), Val.successResponse(2),
                Val.successResponse(3)))));
        // sequence does not stop at the first left: both messages come back in list order,
        // "second" then "third", and the right 1 is dropped.
        Val<List<Integer>> failed = Val.sequence(List.of(Val.successResponse(1), Val.failedValResponse("second"),
                Val.failedValResponse("third")));
        assertEquals(List.of("second", "third"), messages(failed));
        // An empty input gives a right holding an empty list, not a left.
        assertEquals(List.of(), right(Val.sequence(List.of())));
    }

    @Test
    void mergedTypeFollowsTheLeftOperand() {
        StripOverlappingWarning warning = new StripOverlappingWarning(new ValError("warn"), Map.of(new OPLId(1L), 3),
                List.of("KEEP"));
        Val<Integer> error = Val.failedValResponse("err");

        // When both are lefts, the merged left takes the class of the left operand: error first
        // gives a ValErrorList holding both messages.
        Val<Integer> errorFirst = error.flattenEither(Val.failedResponse(warning));
        assertInstanceOf(ValErrorList.class, errorFirst.getResponse().left.get());
        assertEquals(List.of("err", "warn"), messages(errorFirst));

        // Warning first keeps the StripOverlappingWarning type and puts "warn" before "err".
        Val<Integer> warningFirst = Val.<Integer>failedResponse(warning).flattenEither(error);
        StripOverlappingWarning merged = (StripOverlappingWarning) warningFirst.getResponse().left.get();
        assertEquals(List.of("warn", "err"), messages(warningFirst));
        // Yet the merged warning's quantities and resolution options come back empty, although the
        // warning had one of each (OPL 1 to 3, "KEEP").
        assertTrue(merged.getOplIdToPlannedQty().isEmpty());
        assertTrue(merged.getStripConflictResolutionOptions().isEmpty());

        // A left merged with a right stays that left; two rights give the second right, 2.
        assertEquals(List.of("err"), messages(error.flattenEither(Val.successResponse(2))));
        assertEquals(2, right(Val.successResponse(1).flattenEither(Val.successResponse(2))));
    }

    @Test
    void mappersRunOnlyOnARight() {
        Val<Integer> left = Val.failedValResponse("no");
        assertEquals(List.of("no"), messages(left.map(NOT_CALLED)));
        assertEquals(List.of("no"), messages(left.flatMap(i -> Val.successResponse(NOT_CALLED.apply(i)))));
        assertEquals(List.of("no"), messages(left.mapF(i -> CompletableFuture.completedFuture(NOT_CALLED.apply(i)))
                .toCompletableFuture().join()));
        assertEquals(List.of("no"), messages(left.flatMapF(i -> Val.successResponseF(NOT_CALLED.apply(i)))
                .toCompletableFuture().join()));

        Val<Integer> two = Val.successResponse(2);
        assertEquals(3, right(two.map(i -> i + 1)));
        // flatMap on a right returns whatever the function returns, here a left "odd".
        assertEquals(List.of("odd"), messages(two.flatMap(i -> Val.failedValResponse("odd"))));
        assertEquals(4, right(two.mapF(i -> CompletableFuture.completedFuture(i * 2)).toCompletableFuture().join()));
        assertEquals(5, right(two.flatMapF(i -> Val.successResponseF(i + 3)).toCompletableFuture().join()));
    }

    @Test
    void leftsAreThrownOrPassedOn() {
        ValErrorList errors = new ValErrorList(List.of(new ValError("a"), new ValError("b")));
        // getRightOrThrowLeftAsError throws the left itself, the same ValErrorList object, so a
        // ValErrorList is a ValErrorsInfo that can be thrown.
        assertSame(errors, assertThrows(ValErrorsInfo.class, () -> Val.failedResponse(errors).getRightOrThrowLeftAsError()));
        assertEquals(7, Val.successResponse(7).getRightOrThrowLeftAsError());

        // getValOrThrowException throws a plain Exception, not a subclass, whose message joins the
        // messages with ", ": "a" and "b" give "a, b".
        Exception thrown = assertThrows(Exception.class, () -> Val.failedResponse(errors).getValOrThrowException());
        assertEquals(Exception.class, thrown.getClass());
        assertEquals("a, b", thrown.getMessage());
        StripOverlappingWarning warning = new StripOverlappingWarning(List.of(new ValError("w")));
        // A warning left is not thrown: the call returns a Val whose left is that same warning
        // object.
        assertSame(warning, Val.failedResponse(warning).getValOrThrowException().getResponse().left.get());
    }

    @Test
    void valTurnsAnApiErrorResponseIntoAnErrorList() {
        // An APIErrorResponse left becomes a ValErrorList with one ValError per string, in order:
        // "x", "y".
        Val<String> failed = Val.val(F.Either.Left(new APIErrorResponse(List.of("x", "y"))));
        assertInstanceOf(ValErrorList.class, failed.getResponse().left.get());
        assertEquals(List.of("x", "y"), messages(failed));
        assertEquals("ok", right(Val.val(F.Either.<APIErrorResponse, String>Right("ok"))));
    }

    @Test
    void valErrorIsReadFromJsonThroughItsBuilder() {
        // Jackson reads {"msg":"bad"} into a ValError equal to new ValError("bad"), so ValError
        // compares by its message.
        assertEquals(new ValError("bad"), Json.fromJson(Json.parse("{\"msg\":\"bad\"}"), ValError.class));
    }
}
