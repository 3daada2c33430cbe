package com.elladex.ui.views.appropriateness_test
