package com.lantetix.rf.pages.entry.frontier

/**
 * Implements the Frontier interactor role, which the contract leaves empty.
 */
class FrontierInteractor : FrontierContract.Interactor
