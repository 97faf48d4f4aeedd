package com.talnoria.esocialbike.mobileapp.util.manager;

import android.content.Intent;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * The type Back stack manager.
 */
public class BackStackManager {

    private static BackStackManager instance;

    private Stack<Intent> backStack = new Stack<>();

    private BackStackManager(){
        // Private constructor to avoid instantiation from outside the class
    }

    /**
     * Gets the {@link BackStackManager} singleton instance.
     *
     * @return the instance
     */
    public static BackStackManager getInstance(){
        if (instance == null){
            instance = new BackStackManager();
        }

        return instance;
    }

    /**
     * Returns the intent stored in the last intent of the navigation back stack.
     *
     * @return - the top intent
     */
    public Intent getTop() {
        if ( backStack != null && !backStack.empty()) {
            // Top of stack is the last element; unlike Stack.peek this returns null on an empty
            // stack.
            return backStack.get(backStack.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Returns the intent from a specific position in the navigation back stack
     *
     * @param position of the navigation back stack
     * @return - the intent in the provided position in the stack
     */
    public Intent get(int position) {
        if ( backStack != null && !backStack.empty()) {
            // Position must be within 0..size()-1, otherwise Stack.get throws
            // ArrayIndexOutOfBoundsException.
            return backStack.get(position);
        } else {
            return null;
        }
    }

    /**
     * Clear the navigation back stack
      */
    public void clear() { backStack = new Stack<>();}

    /**
     * Getter to know the navigation back stack size
     *
     * @return - navigation back stack size
     */
    public int size() { return backStack.size();}

    /**
     * Checks if the navigation stack contains a specific intent
     *
     * @param intent - the intent to check
     * @return true - if the stack contains the intent, false otherwise
     */
    public boolean contains(Intent intent) { return backStack.contains(intent);}

    /**
     * Add the given intent in the navigation back stack
     *
     * @param intent to add
     */
    public void addToNavigationBackStack(Intent intent){

        // An intent equal to the current top is not pushed again, so consecutive duplicates never
        // appear; intent must be non-null.
        if (backStack != null && !intent.equals(getTop()))
            backStack.push(intent);
    }

    /**
     * Returns the intent stored in the last intent of the navigation back stack and pop it.
     *
     * @return - the top intent
     */
    public Intent popFromNavigationBackStack() throws EmptyStackException {
        // Unlike getTop, an empty stack throws EmptyStackException instead of returning null.
        if (backStack == null || backStack.empty())
            throw new EmptyStackException();

        return backStack.pop();
    }

}
