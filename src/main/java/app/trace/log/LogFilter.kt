/*
 * Predicate deciding whether an ActiveTrace passes filtering.
 */
package app.trace.log

/**
 * 对已追踪链路进行过滤的接口
 */
interface LogFilter {

  fun accept(trace: ActiveTrace): Boolean

}
