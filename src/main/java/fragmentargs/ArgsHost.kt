package fragmentargs

/**
 * Marks a fragment that takes its arguments through [FragmentArgs].
 */
interface ArgsHost
