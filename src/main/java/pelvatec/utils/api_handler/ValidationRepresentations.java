/*
 * Defines Val, an either-style validation result whose left is a ValErrorsInfo and whose right is
 * the success value. A ValErrorsInfo is a runtime exception that carries messages and is typed as
 * ERROR or WARNING. Factory methods build success or failure values, some already wrapped in a
 * completed CompletionStage. map, flatMap and their asynchronous forms pass a success on to
 * further steps and carry a failure through unchanged. mergeVal and sequence combine several Vals
 * so that every failure accumulates instead of stopping at the first, and the getters either
 * expose the Either or throw its left side.
 */
package pelvatec.utils.api_handler;

import static play.libs.F.Either.Left;
import static play.libs.F.Either.Right;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.SneakyThrows;
import lombok.Value;

import n_planning_tool_dtos.utils.api_responses.APIResponseDTOs;

import orders_dtos.orders.iddefinitions.OPLIdDefinitions.OPLId;

import play.libs.F;
import play.libs.F.Either;

public class ValidationRepresentations {
    /**
     * Package-private, so only code in this package, such as APIResponseHandler's switch, can read
     * the type.
     */
    enum ValErrorType {
        ERROR, WARNING
    }

    /**
     * Lombok makes the message immutable with a getMsg getter; Jackson deserializes through the
     * Lombok builder rather than a constructor.
     */
    @Value
    @Builder
    @AllArgsConstructor
    @JsonDeserialize(builder = ValError.ValErrorBuilder.class)
    public static final class ValError {

        private final String msg;

        /**
         * An empty prefix lets Jackson call builder methods named exactly like the fields, such as
         * msg(...), which is how Lombok names them.
         */
        @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
        public static class ValErrorBuilder {
        }
    }

    /**
     * Extending RuntimeException lets a failure be thrown unchecked and later recognised as the
     * cause of a failed stage; merge combines two error sets, and the receiver decides the
     * resulting type.
     */
    public static abstract class ValErrorsInfo extends RuntimeException {
        public abstract List<ValError> getErrors();

        public abstract ValErrorType getErrorType();

        public abstract ValErrorsInfo merge(ValErrorsInfo valErrors);
    }

    /**
     * Abstract because merge is left to subclasses; the WARNING type is what leads to a 202
     * response.
     */
    public static abstract class ValWarningList extends ValErrorsInfo {
        public final List<ValError> errors;

        public ValWarningList(List<ValError> errors) {
            this.errors = errors;
        }

        @Override
        public List<ValError> getErrors() {
            return errors;
        }

        public ValErrorType getErrorType() {
            return ValErrorType.WARNING;
        }
    }

    /**
     * Besides messages, it carries a planned quantity per OPLId and resolution options; the
     * list-only constructor sets both to empty collections.
     */
    public static class StripOverlappingWarning extends ValWarningList {
        private final Map<OPLId, Integer> oplIdToPlannedQty;
        List<String> stripConflictResolutionOptions;

        public StripOverlappingWarning(List<ValError> errors) {
            super(errors);
            this.oplIdToPlannedQty = Collections.emptyMap();
            this.stripConflictResolutionOptions = Collections.emptyList();
        }

        public StripOverlappingWarning(ValError valError, Map<OPLId, Integer> oplIdToPlannedQty, List<String> stripConflictResolutionOptions) {
            super(Collections.singletonList(valError));
            this.oplIdToPlannedQty = oplIdToPlannedQty;
            this.stripConflictResolutionOptions = stripConflictResolutionOptions;
        }

        @Override
        public ValErrorsInfo merge(ValErrorsInfo valErrors) {
            // Only messages survive a merge: the result has an empty map and empty options, and it
            // is a warning even when the argument is a ValErrorList.
            List<ValError> resultList = new ArrayList<>(getErrors());
            resultList.addAll(valErrors.getErrors());
            return new StripOverlappingWarning(resultList);
        }

        public Map<OPLId, Integer> getOplIdToPlannedQty() {
            return oplIdToPlannedQty;
        }

        public List<String> getStripConflictResolutionOptions() {
            return stripConflictResolutionOptions;
        }
    }

    public static class ValErrorList extends ValErrorsInfo {
        public final List<ValError> errors;

        public ValErrorList(List<ValError> errors) {
            this.errors = errors;
        }

        public ValErrorList(ValError valError) {
            this.errors = Collections.singletonList(valError);
        }

        public ValErrorList(APIResponseDTOs.APIErrorResponse errorResponse) {
            // Each message string from the DTO becomes a ValError through its all-args
            // constructor.
            this.errors = errorResponse.getErrors().stream().map(ValError::new).collect(Collectors.toList());
        }

        @Override
        public ValErrorsInfo merge(ValErrorsInfo valErrors) {
            // The receiver's errors come first, then the argument's; the result is always a
            // ValErrorList, so merging a warning into an error yields an error.
            List<ValError> resultList = new ArrayList<>(errors);
            resultList.addAll(valErrors.getErrors());
            return new ValErrorList(resultList);
        }

        /**
         * Returns a new list and instance, leaving this one unchanged.
         */
        public ValErrorList addError(ValError valError) {
            List<ValError> resultList = new ArrayList<>(errors);
            resultList.add(valError);
            return new ValErrorList(resultList);
        }

        @Override
        public String getMessage() {
            // Joins the messages, so ["a", "b"] gives "a, b"; getValOrThrowException uses this
            // text.
            return errors.stream().map(ValError::getMsg).collect(Collectors.joining(", "));
        }

        @Override
        public List<ValError> getErrors() {
            return errors;
        }

        public ValErrorType getErrorType() {
            return ValErrorType.ERROR;
        }
    }

    public static class Val <R>{
        private final Either<ValErrorsInfo, R> response;

        public final static Val<Unit> SUCCESSFUL_VALIDATION_RESPONSE = new Val<>(Right(Unit.INSTANCE));

        public Val(Either<ValErrorsInfo, R> response) {
            this.response = response;
        }

        public static <T> Val<T> successResponse(T response) {
            return new Val<>(Right(response));
        }

        public static <T> CompletionStage<Val<T>> successResponseF(T response) {
            return CompletableFuture.completedFuture(successResponse(response));
        }

        public static Val<Unit> unitSuccessResponse() {
            return new Val<>(Right(Unit.INSTANCE));
        }

        public static CompletionStage<Val<Unit>> unitSuccessResponseF() {
            return CompletableFuture.completedFuture(unitSuccessResponse());
        }

        public static <T> Val<T> failedResponse(ValErrorsInfo validationErrors) {
            return new Val<>(Left(validationErrors));
        }

        public static <T> CompletionStage<Val<T>> failedResponseF(ValErrorsInfo validationErrors) {
            return CompletableFuture.completedFuture(failedResponse(validationErrors));
        }

        /**
         * Adapts an Either from a remote API: the left DTO's message strings become a ValErrorList
         * failure, otherwise the right value becomes a success.
         */
        public static <T> Val<T> val(F.Either<APIResponseDTOs.APIErrorResponse, T> errorResponseEither) {
            if (errorResponseEither.left.isPresent()) {
                List<ValError> errors = errorResponseEither.left.get().getErrors().stream().map(ValError::new).collect(Collectors.toList());
                return failedResponse(new ValErrorList(errors));
            } else {
                return successResponse(errorResponseEither.right.get());
            }
        }

        public static <R> Val<R> failedValResponse(String errorMessage) {
            return new Val<>(Left(new ValErrorList(Collections.singletonList(new ValError(errorMessage)))));
        }

        public static <R> CompletionStage<Val<R>> failedValResponseF(String errorMessage) {
            return CompletableFuture.completedFuture(failedValResponse(errorMessage));
        }

        /**
         * On double success the second value is kept, but errors still accumulate: if this failed
         * with [a] and the other failed with [b], the result's left is this left merged with [b].
         */
        public <S> Val<S> flattenEither(Val<S> anotherEither) {
            return mergeVal(this, anotherEither, (t1, t2) -> t2);
        }

        /**
         * Starts from an empty successful list and appends each element; once any element fails,
         * later successes are ignored and later failures merged. For [ok 1, fail a, ok 3, fail b],
         * the steps give ok [1], then fail a, then fail a again, then a merged with b. The
         * combiner concatenates partial lists only when the stream runs in parallel.
         */
        public static <T> Val<List<T>> sequence(List<Val<T>> list) {
            return list
                    .stream()
                    .reduce(
                            Val.successResponse(new ArrayList<>()),
                            (acc, cur) -> mergeVal(acc, cur, Val::addElementInList),
                            (acc, cur) -> mergeVal(acc, cur, Val::addListInList)
                    );
        }

        // Errors of both sides are merged; if only one side failed, its errors are kept
        public static <S, T, R> Val<R> mergeVal(Val<S> first, Val<T> second, BiFunction<S, T, R> merger) {
            boolean firstFailed = first.response.left.isPresent();
            boolean secondFailed = second.response.left.isPresent();
            // The first side's merge decides the resulting type, so order matters when a warning
            // meets an error.
            if (firstFailed && secondFailed) {
                return new Val<>(Left(first.response.left.get().merge(second.response.left.get())));
            } else if (firstFailed) {
                return new Val<>(Left(first.response.left.get()));
            } else if (secondFailed) {
                return new Val<>(Left(second.response.left.get()));
            } else {
                // The merger runs only when both sides succeeded.
                return new Val<>(Right(merger.apply(first.response.right.get(), second.response.right.get())));
            }
        }

        private static <S> List<S> addElementInList(List<S> acc, S curr) {
            // Copies instead of mutating, because reduce's identity list is shared and must stay
            // empty.
            List<S> result = new ArrayList<>(acc);
            result.add(curr);
            return result;
        }

        private static <S> List<S> addListInList(List<S> acc, List<S> curr) {
            List<S> result = new ArrayList<>(acc);
            result.addAll(curr);
            return result;
        }


        /**
         * A failure is rewrapped under the new type without calling the mapper.
         */
        public <S> Val<S> map(Function<R, S> mapper) {
            return response
                    .right
                    .map(item -> new Val<S>(Right(mapper.apply(item))))
                    .orElseGet(() -> new Val<>(Left(response.left.get())));
        }


        /**
         * The mapper's Val is returned as is, so a failure it reports replaces this success.
         */
        public <S> Val<S> flatMap(Function<R, Val<S>> mapper) {
            return response
                    .right
                    .isPresent() ? mapper.apply(response.right.get()) : new Val<>(Left(response.left.get()));
        }

        public boolean hasValError() {
            return response.left.isPresent();
        }

        /**
         * A failure becomes an already completed stage and the mapper is skipped; if the mapper's
         * stage fails, the returned stage fails too instead of holding a Val failure.
         */
        public <S> CompletionStage<Val<S>> mapF(Function<R, CompletionStage<S>> mapper) {
            return response
                    .left
                    .isPresent() ? CompletableFuture.completedFuture(new Val<>(Left(response.left.get())))
                    : mapper.apply(response.right.get()).thenApply(Val::successResponse);
        }

        public <S> CompletionStage<Val<S>> flatMapF(Function<R, CompletionStage<Val<S>>> mapper) {
            return response
                    .left
                    .isPresent() ? CompletableFuture.completedFuture(new Val<>(Left(response.left.get())))
                    : mapper.apply(response.right.get());
        }

        /**
         * Throws the ValErrorsInfo itself; when this happens inside a stage callback, the stage
         * fails with it as the cause, which APIResponseHandler inspects.
         */
        public Val<R> getRightAsValOrThrowLeftAsError() {
            if (response.left.isPresent()) {
                throw response.left.get();
            }
            return this;
        }

        public R getRightOrThrowLeftAsError() {
            if (response.left.isPresent()) {
                throw response.left.get();
            }
            return response.right.get();
        }

        // Warnings are passed on, errors are thrown
        @SneakyThrows
        public Val<R> getValOrThrowException() {
            // @SneakyThrows lets a checked Exception escape undeclared; it carries only the joined
            // message, so the original ValErrorsInfo type is not kept.
            if (hasValError()) {
                if (response.left.get() instanceof ValWarningList) {
                    return new Val<>(Left(response.left.get()));
                }
                throw new Exception(response.left.get().getMessage());
            }
            return this;
        }

        /**
         * Exposes the raw Either that APIResponseHandler switches on.
         */
        public Either<ValErrorsInfo, R> getResponse() {
            return response;
        }
    }
}
