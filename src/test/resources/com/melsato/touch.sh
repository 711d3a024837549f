#!/bin/sh
# Test command resource: creates the file named by its argument.
touch "$1"
