package jp.co.weltalin.yconnect.common.livedata

/** State of one asynchronous request of a screen. */
sealed class Resource<out T> {
    object Loading : Resource<Nothing>()
    data class Success<out T>(val data: T) : Resource<T>()
    data class Failure(val error: Throwable) : Resource<Nothing>()
}

/** A value delivered once: a recreated screen does not handle it again. */
class Event<out T>(private val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? = if (handled) null else content.also { handled = true }
}

/** Observes an [Event] of a [Resource] and hands each unhandled one to [onChanged]. */
class Observer<T>(private val onChanged: (Resource<T>) -> Unit) : androidx.lifecycle.Observer<Event<Resource<T>>> {
    override fun onChanged(value: Event<Resource<T>>) {
        value.getContentIfNotHandled()?.let(onChanged)
    }
}

/** Posts request states as events; safe from any thread. */
object LiveDataHelper {
    fun <T> setLoading(data: androidx.lifecycle.MutableLiveData<Event<Resource<T>>>) {
        data.postValue(Event(Resource.Loading))
    }

    fun <T> setValue(data: androidx.lifecycle.MutableLiveData<Event<Resource<T>>>, value: T) {
        data.postValue(Event(Resource.Success(value)))
    }

    fun <T> setError(data: androidx.lifecycle.MutableLiveData<Event<Resource<T>>>, error: Throwable) {
        data.postValue(Event(Resource.Failure(error)))
    }
}
