package ru.elterel.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import kotlin.coroutines.cancellation.CancellationException

/** Состояние загрузки данных для экрана. */
sealed interface Load<out T> {
    data object Loading : Load<Nothing>
    data class Ok<T>(val value: T) : Load<T>
    data class Err(val message: String) : Load<Nothing>
}

/** Выполняет [block] при первом показе и заново при смене [keys]; ошибка становится [Load.Err]. */
@Composable
fun <T> rememberLoad(vararg keys: Any?, block: suspend () -> T): Load<T> =
    produceState<Load<T>>(Load.Loading, *keys) {
        value = Load.Loading
        value = try {
            Load.Ok(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Load.Err(e.message ?: "ошибка")
        }
    }.value
